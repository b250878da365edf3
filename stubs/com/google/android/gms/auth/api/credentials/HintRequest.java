// Stand-in for Google Play services' hint request (play-services-auth), which is no Maven Central
// package: which kinds of identifier (email addresses, phone numbers) the picker offers.
package com.google.android.gms.auth.api.credentials;

public class HintRequest {
    final CredentialPickerConfig config;
    final boolean emailAddressIdentifierSupported;
    final boolean phoneNumberIdentifierSupported;
    final String[] accountTypes;

    private HintRequest(Builder builder) {
        config = builder.config;
        emailAddressIdentifierSupported = builder.email;
        phoneNumberIdentifierSupported = builder.phone;
        accountTypes = builder.accountTypes;
    }

    public static class Builder {
        private CredentialPickerConfig config = new CredentialPickerConfig.Builder().build();
        private boolean email;
        private boolean phone;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            this.config = config;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            email = supported;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phone = supported;
            return this;
        }

        /**
         * A null array is kept and makes build throw NullPointerException, unlike Play services,
         * which takes null as no account types.
         */
        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes;
            return this;
        }

        public HintRequest build() {
            if (!email && !phone && accountTypes.length == 0) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }
            return new HintRequest(this);
        }
    }
}
