/*
 * Shows a user's name and safety code, reached through either intent builder, which both put the
 * user id and a display name in the extras. onCreate fetches the user's installations, caches them
 * in Friends and derives the code with SoundResolver. On failure, or when the code comes back
 * null, it shows the unable-to-compute message instead.
 */
package cm.confide.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.core.BaseActivity;
import app.core.Friends;
import app.core.SoundResolver;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.Installation;
import cm.confide.android.model.ThreadParticipant;
import cm.confide.android.model.User;

import java.util.LinkedHashSet;
import java.util.List;

/** A user's safety code, computed from the user's installations as the server lists them now. */
public class UserKeysActivity extends BaseActivity {
    static final String USER_ID_EXTRA = "USER_ID_EXTRA";
    static final String NAME_EXTRA = "NAME_EXTRA";

    TextView codeText;

    public static Intent intentFor(Context context, User user) {
        return new Intent(context, UserKeysActivity.class).putExtra(USER_ID_EXTRA, user.userId)
                .putExtra(NAME_EXTRA, user.getDisplayName());
    }

    public static Intent createIntent(Context context, ThreadParticipant participant) {
        // First and last name are joined by a space, with nulls as empty strings, then trimmed:
        // first "Ann" and last null gives "Ann", and both null gives "", so the username is used.
        String name = ((participant.firstName == null ? "" : participant.firstName) + " "
                + (participant.lastName == null ? "" : participant.lastName)).trim();
        return new Intent(context, UserKeysActivity.class).putExtra(USER_ID_EXTRA, participant.userId)
                .putExtra(NAME_EXTRA, name.isEmpty() ? participant.username : name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_keys);
        setTitle(R.string.safety_code_title);
        // Final so the callback can use it; the same id keys both the cached installations and the
        // code.
        final Long userId = (Long) getIntent().getSerializableExtra(USER_ID_EXTRA);
        ((TextView) findViewById(R.id.user_keys_name)).setText(getIntent().getStringExtra(NAME_EXTRA));
        codeText = findViewById(R.id.user_keys_code);
        App.getApi().getInstallations(userId, new ServerCallback<List<Installation>>() {
            @Override
            public void onSuccess(List<Installation> installations) {
                // Each call gets its own LinkedHashSet copy, which keeps the list's order and
                // drops duplicates.
                Friends.get().setInstallations(userId, new LinkedHashSet<>(installations));
                String code = SoundResolver.safetyCodeFor(new LinkedHashSet<>(installations), userId);
                codeText.setText(code != null ? code : getString(R.string.safety_code_unable_compute));
            }

            @Override
            public void onFailure(ApiCallError error) {
                codeText.setText(R.string.safety_code_unable_compute);
            }
        });
    }
}
