package cm.confide.android.api;

import java.util.List;

/**
 * The hashes of the address book's phone numbers, for the server to match against its users
 * (JSON keys "DestinationHashes", "UserInitiated").
 */
public class UploadContactsRequest {
    final List<String> destinationHashes;
    final boolean userInitiated;

    UploadContactsRequest(Builder builder) {
        this.destinationHashes = builder.destinationHashes;
        this.userInitiated = builder.userInitiated;
    }

    public static final class Builder {
        private List<String> destinationHashes;
        private boolean userInitiated;

        public Builder destination_hashes(List<String> destinationHashes) {
            this.destinationHashes = destinationHashes;
            return this;
        }

        public Builder user_initiated(boolean userInitiated) {
            this.userInitiated = userInitiated;
            return this;
        }

        public UploadContactsRequest build() {
            return new UploadContactsRequest(this);
        }
    }
}
