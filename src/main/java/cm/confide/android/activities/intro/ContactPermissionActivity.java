/*
 * grant asks Android for READ_CONTACTS, and the answer comes back in onRequestPermissionsResult.
 * On a grant it starts the contacts upload and closes; on a denial it shows a toast and stays
 * open.
 */
package cm.confide.android.activities.intro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.core.BaseActivity;
import app.core.ContactsUploadTask;

import butterknife.ButterKnife;

import cm.confide.android.R;

/**
 * Onboarding: asks for the contacts permission. Granted, the address book's hashes are uploaded
 * (so contacts on the app become friends) and the screen closes; skip closes it without asking.
 */
public class ContactPermissionActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult so that answers to other requests are ignored.
     */
    static final int REQUEST_READ_CONTACTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_permission);
        ButterKnife.bind(this);
    }

    public void grant() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
    }

    public void skip() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_CONTACTS) return;
        // An empty grantResults, as when the request is interrupted, counts as a denial, so the
        // screen stays open for another try.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ContactsUploadTask(true, null).execute();
            finish();
        } else {
            Toast.makeText(this, R.string.contact_permission_denied, Toast.LENGTH_LONG).show();
        }
    }
}
