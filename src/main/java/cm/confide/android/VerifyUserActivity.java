/*
 * Walks the current user through verifying one unverified phone or email. onCreate picks the first
 * unverified phone and the first unverified email of App's current user. A pending phone chooses
 * the phone layout and opens KeypadActivity with request code 3; otherwise a pending email gets
 * the email layout; with neither pending, App is told all is verified and the screen finishes. The
 * static accessors expose the pending entries, the Handler, and actions such as refreshing the
 * user, resending verification, emailing support or finishing with RESULT_OK to the callback and
 * listener classes given this activity. Back presses are ignored.
 */
package cm.confide.android;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.ActivityDelegate;
import app.core.BaseActivity;

import cm.confide.android.api.Api;
import cm.confide.android.model.User;
import cm.confide.android.model.UserEmail;
import cm.confide.android.model.UserPhone;

import java.util.ArrayList;
import java.util.List;

import common.AddEmailCallback;
import common.AddPhoneCallback;
import common.ClickHandler;
import common.CurrentUserCallback;
import common.Factory;
import common.HelpItemClickListener;
import common.InjectedView;
import common.SupportEmailIntentFactory;
import common.TextStyles;
import common.TextTouchEffect;
import common.VerifyUserDelegate;
import common.ViewInjection;

public class VerifyUserActivity extends BaseActivity {

    @InjectedView
    TextView mEmailText;
    @InjectedView
    TextView mPhoneText;
    @InjectedView
    Button mEnterVerificationButton;
    @InjectedView
    Button mHelpButton;
    /**
     * Set in onCreate to the first unverified entry of each list. Both can be non-null, and the
     * phone takes precedence in onCreate, resendVerification and help.
     */
    private UserEmail pendingEmail;
    private UserPhone pendingPhone;
    /**
     * Created in onCreate only after the views are bound, so getHandler returns null if onCreate
     * finished early.
     */
    private Handler handler;

    public static UserPhone getPendingPhone(VerifyUserActivity activity) {
        return activity.pendingPhone;
    }

    public static UserEmail getPendingEmail(VerifyUserActivity activity) {
        return activity.pendingEmail;
    }

    /**
     * Returns success to the caller with an empty Intent.
     */
    public static void finishVerified(VerifyUserActivity activity) {
        activity.setResult(RESULT_OK, new Intent());
        activity.finish();
    }

    /**
     * Does nothing when App has no Api.
     */
    public static void refreshCurrentUser(VerifyUserActivity activity) {
        Api api = App.getApi();
        if (api != null) {
            api.getCurrentUser(new CurrentUserCallback(activity));
        }
    }

    public static Handler getHandler(VerifyUserActivity activity) {
        return activity.handler;
    }

    /**
     * Sends the verification again for the pending phone, or else the pending email.
     */
    public static void resendVerification(VerifyUserActivity activity) {
        // Nothing is sent without an Api. When both a phone and an email are pending, only the
        // phone is resent.
        if (App.getApi() != null) {
            if (activity.pendingPhone != null) {
                UserPhone phone = activity.pendingPhone;
                App.getApi().addPhone(phone.phone, new AddPhoneCallback(activity));
                return;
            }
            if (activity.pendingEmail != null) {
                UserEmail email = activity.pendingEmail;
                App.getApi().addEmail(email.email, new AddEmailCallback(activity));
            }
        }
    }

    /**
     * Offers the installed email apps, other than this one, to contact support.
     */
    public static void emailSupport(VerifyUserActivity activity) {
        // The factory is called once for the query and once for each match, so every Intent added
        // to the list is its own instance.
        Factory<Intent> intentFactory = new SupportEmailIntentFactory(activity);
        List<Intent> intents = new ArrayList<Intent>();
        List<ResolveInfo> resolveInfos = activity.getPackageManager()
                .queryIntentActivities(intentFactory.create(), 0);
        Intent chooser;
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo info : resolveInfos) {
                Intent intent = intentFactory.create();
                // Handlers whose package starts with this app's package name are skipped, so the
                // chooser does not offer this app.
                if (!info.activityInfo.packageName.startsWith("cm.confide.android")) {
                    intent.setPackage(info.activityInfo.packageName);
                    intents.add(intent);
                }
            }
            if (!intents.isEmpty()) {
                // The first remaining intent becomes the chooser's target and the rest are added
                // as initial intents. For example, three mail apps give one target plus two extra
                // choices.
                chooser = Intent.createChooser(intents.remove(0),
                        activity.getString(R.string.verify_action_email_support));
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        intents.toArray(new Parcelable[intents.size()]));
            } else {
                chooser = null;
            }
        } else {
            chooser = null;
        }
        // With no handler, or only this app's own, a long toast shows the support contact text
        // instead.
        if (chooser == null) {
            Toast.makeText(activity, activity.getResources()
                    .getString(R.string.error_contact_support, "support@helpdesk.example"), Toast.LENGTH_LONG).show();
            return;
        }
        activity.startActivity(chooser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        App app = App.getInstance();
        // With no current user, the screen closes at once without inflating a layout.
        User user = App.instance == null ? null : app.currentUser;
        if (user == null) {
            finish();
            return;
        }

        // Only the first unverified phone and the first unverified email are kept.
        for (UserPhone phone : user.phones) {
            if (!phone.isVerified()) {
                pendingPhone = phone;
                break;
            }
        }

        for (UserEmail email : user.emails) {
            if (!email.isVerified()) {
                pendingEmail = email;
                break;
            }
        }

        if (pendingPhone != null) {
            setContentView(R.layout.activity_verify_user_phone);
        } else if (pendingEmail != null) {
            setContentView(R.layout.activity_verify_user_email);
        } else {
            // Nothing is left to verify, so App is told before the screen finishes.
            App.getInstance().onAllVerified();
            finish();
            return;
        }

        // Injection runs only after a layout is chosen. Optional views missing from that layout
        // stay null, so each branch below touches only the view that belongs to its own layout.
        ViewInjection.inject(this);

        if (pendingPhone != null) {
            mPhoneText.setText(pendingPhone.formatForHuman());
            for (TextView button : new TextView[]{
                    mPhoneText }) {
                new TextTouchEffect(button, Typeface.BOLD);
            }
            // The keypad opens immediately for a pending phone, with the stored phone under
            // PHONE_NUMBER_EXTRA and request code 3, which onActivityResult handles.
            Intent authIntent = new Intent(this, KeypadActivity.class);
            authIntent.putExtra("PHONE_NUMBER_EXTRA", pendingPhone.phone);
            startActivityForResult(authIntent, 3);
        } else if (pendingEmail != null) {
            mEmailText.setText(pendingEmail.formatForHuman());
            TextStyles.Fonts.styleValue(mEmailText);
        }
        handler = new Handler();
        // Fetches the current user once here, with a CurrentUserCallback that is given this
        // activity.
        Api api = App.getApi();
        if (api != null) {
            api.getCurrentUser(new CurrentUserCallback(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3: {
                // Take care of calls originally from KeypadActivity
                if (resultCode == RESULT_OK) {
                    App app = App.getInstance();
                    if ((App.instance == null ? null : app.currentUser).verified) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }
                break;
            }
        }
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected final ActivityDelegate createDelegate() {
        // Supplies a VerifyUserDelegate that is given this activity.
        return new VerifyUserDelegate(this);
    }

    @ClickHandler
    public void enterPhoneVerificationCode() {
        // A tap does nothing when no phone is pending; otherwise it repeats onCreate's keypad
        // request with the same code, 3.
        if (pendingPhone != null) {
            final Intent authIntent = new Intent(this, KeypadActivity.class);
            authIntent.putExtra("PHONE_NUMBER_EXTRA", pendingPhone.phone);
            startActivityForResult(authIntent, 3);
        }
    }

    @ClickHandler
    public void help() {
        // The items, by index, are resend, email support and log out. The first label names the
        // phone resend when a phone is pending and the email resend otherwise, matching
        // resendVerification's preference.
        final String[] actions = new String[]{
                pendingPhone == null ? getString(R.string.settings_email_action_send_verification)
                        : getString(R.string.keypad_action_send_verification),
                getString(R.string.verify_action_email_support),
                getString(R.string.settings_action_logout)
        };
        new AlertDialog.Builder(this).setTitle(R.string.verify_action_help).setItems(actions,
                new HelpItemClickListener(this)).show().setCanceledOnTouchOutside(true);
    }
}
