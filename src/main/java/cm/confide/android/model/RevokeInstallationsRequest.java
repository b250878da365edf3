package cm.confide.android.model;

import java.util.ArrayList;
import java.util.List;

import common.JsonName;

public class RevokeInstallationsRequest {

    @JsonName(value = "password")
    String password;

    @JsonName(value = "publicKeys")
    List<String> publicKeys;

    /**
     * Adds one public key per installation, in list order. An empty list yields an empty
     * publicKeys list.
     */
    public RevokeInstallationsRequest(List<Installation> installations, String password) {
        this.password = password;

        this.publicKeys = new ArrayList<>();
        for (Installation installation : installations) {
            this.publicKeys.add(installation.publicKey);
        }
    }

}
