/*
 * Screen for entering a six-digit phone verification code. The user types into a transparent
 * KeypadEditText. updateKeyDisplay cleans that text, shows one digit per box, highlights the next
 * empty box and calls verifyPhone once six digits are present. refreshKeys and the other static
 * helpers let outside classes rerun the display, read the phone number or send it with addPhone.
 * The resend button opens a confirmation dialog.
 */
package cm.confide.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ActivityDelegate;
import app.core.BaseActivity;

import cm.confide.android.model.UserPhone;

import com.google.common.collect.Lists;

import java.util.List;

import common.AddPhoneCallback;
import common.ClickHandler;
import common.InjectedView;
import common.KeypadDelegate;
import common.KeypadEditText;
import common.KeypadTextWatcher;
import common.ResendVerificationListener;
import common.VerifyPhoneCallback;
import common.ViewInjection;

public class KeypadActivity extends BaseActivity {

    @InjectedView
    EditText mKey1;
    @InjectedView
    EditText mKey2;
    @InjectedView
    EditText mKey3;
    @InjectedView
    EditText mKey4;
    @InjectedView
    EditText mKey5;
    @InjectedView
    EditText mKey6;
    @InjectedView
    public KeypadEditText mKeypadText;
    @InjectedView
    public Button mResendVerificationButton;

    private String phoneNumber;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_keypad );
        ViewInjection.inject( this );

        // The soft keyboard is kept visible, since the code is typed only through it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );

        // The number is null when the intent has no such extra. submitPhone then falls back to a
        // phone of the current user.
        phoneNumber =  getIntent().getStringExtra( "PHONE_NUMBER_EXTRA" );

        // At alpha 0 the input is invisible but still takes keyboard input, and the six key boxes
        // display what it holds.
        mKeypadText.setAlpha( 0 );

        mKeypadText.setTypeface( Typeface.MONOSPACE );
        mKeypadText.addTextChangedListener( new KeypadTextWatcher(this) );

        updateKeyDisplay();
    }

    public static void refreshKeys( KeypadActivity activity) {
        activity.updateKeyDisplay();
    }

    public static String getPhoneNumber( KeypadActivity activity ) {
        return activity.phoneNumber;
    }

    public static void submitPhone(KeypadActivity activity) {
        String phone = activity.phoneNumber;
        // The fallback scans every phone and keeps the last unverified one. For example, with
        // phones [A unverified, B verified, C unverified] it picks C.
        if ((phone == null) || (phone.length() == 0)) {
            // Fall back to an unverified phone of the current user
            App app = App.getInstance();
            for (UserPhone userPhone : (App.instance == null ? null : app.currentUser).phones) {
                if (!userPhone.isVerified()) {
                    phone = userPhone.phone;
                }
            }
        }
        // addPhone is called only when a non-empty number exists and the API is available.
        if ((phone != null) && (phone.length() != 0) && App.getApi() != null) {
            App.getApi().addPhone( phone,
                    new AddPhoneCallback(activity));
        }
    }

    private void updateKeyDisplay() {
        // Non-digits are removed, then the text is cut to six characters. For example, "12-34
        // 5678" becomes "123456".
        String keyText = mKeypadText.getText().toString().replaceAll( "[^0-9]", "" );
        if ( keyText.length() > 6 ) {
            keyText = keyText.substring( 0, 6 );
        }

        // Taking the maximum lastIndexOf over the digits 0 to 9 gives length - 1 for a digits-only
        // string, or -1 when it is empty. The box at index lastKeyIndex + 1 is highlighted: "123"
        // highlights the fourth box, and six digits highlight none.
        int lastKeyIndex = -1;

        for ( int num = 0; num <= 9; ++num ) {
            int index = keyText.lastIndexOf( String.valueOf( num ) );
            if ( index > lastKeyIndex ) {
                lastKeyIndex = index;
            }
        }

        List<EditText> editTexts = Lists.newArrayList(
                mKey1, mKey2, mKey3, mKey4, mKey5, mKey6 );
        for ( int i = 0; i < editTexts.size(); ++i ) {
            EditText editText = editTexts.get( i );
            editText.setText(
                    i < keyText.length() ? keyText.substring(i, i + 1) : null );

            if ( i == lastKeyIndex + 1 ) {
                editText.setBackgroundResource( R.drawable.textfield_focused );
            } else {
                editText.setBackgroundResource( R.drawable.textfield );
            }
        }

        // The cleaned text is written back, and the cursor goes to its end.
        mKeypadText.setText( keyText );
        mKeypadText.setSelection( lastKeyIndex + 1 );

        // Verification starts as soon as the cleaned text reaches six digits.
        if ( keyText.length() == 6 ) {
            App.getApi().verifyPhone( keyText, new VerifyPhoneCallback( this, this ) );
        }
    }

    @Override
    protected final ActivityDelegate createDelegate() {
        return new KeypadDelegate( this );
    }

    @ClickHandler
    public void promptToResendVerificationTextMessage() {
        // The positive button resends through ResendVerificationListener, while cancel and outside
        // taps just dismiss the dialog.
        new AlertDialog.Builder( this ).setTitle( R.string.keypad_action_send_verification )
                .setMessage( R.string.settings_phone_action_send_verification_message )
                .setPositiveButton( R.string.settings_phone_action_send_verification, new ResendVerificationListener( this ) )
                .setNegativeButton( android.R.string.cancel, null )
                .show().setCanceledOnTouchOutside( true );
    }
}
