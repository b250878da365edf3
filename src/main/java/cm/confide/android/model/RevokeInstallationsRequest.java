package cm.confide.android.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Builds a JSON body with the password and the public keys of the installations to revoke.
 */
public class RevokeInstallationsRequest {

    @SerializedName(value = "password")
    String password;

    @SerializedName(value = "publicKeys")
    List<String> publicKeys;

    public RevokeInstallationsRequest(List<Installation> installations, String password) {
        this.password = password;

        this.publicKeys = new ArrayList<>();
        // Keeps one key per installation in list order, duplicates included.
        for (Installation installation : installations) {
            this.publicKeys.add(installation.publicKey);
        }
    }

}
