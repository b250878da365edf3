/*
 * Wires PasscodeActivity to its layout. It looks up each required view by id into the activity's
 * fields and attaches debounced click listeners. The digit buttons 0 to 9 call addDigit with their
 * own digit, the delete button removes the last digit, and the fallback button cancels fingerprint
 * listening and shows the passcode pad. The button views are kept in fields so unbind can detach
 * their listeners; unbind clears fields and listeners and can succeed only once.
 */
package cm.confide.android.activities;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import cm.confide.android.R;

import com.mattprecious.swirl.SwirlView;

import app.core.PasscodeManager;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PasscodeActivity_ViewBinding implements Unbinder {

    public PasscodeActivity target;
    /**
     * Kept so unbind can remove the listeners attached in the constructor.
     */
    public View button1View, button2View, button3View, button4View, button5View, button6View,
            button7View, button8View, button9View, button0View, deleteButtonView, showPasscodeLayoutButton;

    public PasscodeActivity_ViewBinding(final PasscodeActivity target, View source) {
        this.target = target;
        // Reused for each button lookup in turn.
        View view;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
                Toolbar.class);
        target.mLayoutFingerprint = Utils.findRequiredViewAsType(source, R.id.layout_fingerprint,
                "field 'mLayoutFingerprint'",
                ViewGroup.class);
        target.mLayoutPasscode = Utils.findRequiredViewAsType(source, R.id.layout_passcode,
                "field 'mLayoutPasscode'",
                ViewGroup.class);
        target.mSwirlView = Utils.findRequiredViewAsType(source, R.id.swirl_view, "field 'mSwirlView'",
                SwirlView.class);
        target.mFingerprintInstructionsTextView = Utils
                .findRequiredViewAsType(source, R.id.fingerprint_instructions_text,
                        "field 'mFingerprintInstructionsTextView'", TextView.class);
        target.mFingerprintErrorTextView = Utils
                .findRequiredViewAsType(source, R.id.fingerprint_error_text,
                        "field 'mFingerprintErrorTextView'", TextView.class);
        target.mTitleText = Utils
                .findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
        // Stored as a plain View, so no type check is needed.
        target.mDigitsLayout = Utils.findRequiredView(source, R.id.digits_layout, "field 'mDigitsLayout'");
        view = Utils
                .findRequiredView(source, R.id.button1, "field 'mButton1' and method 'passcodeButton1'");
        // The cast throws if the view is not a Button; the returned Button is not stored, only the
        // View is kept below.
        Utils
                .castView(view, R.id.button1, "field 'mButton1'", Button.class);
        button1View = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
        // deliver two presses at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // A single-character literal satisfies addDigit's length check, and passing the
                // clicked view gives key-tap haptic feedback.
                target.addDigit("1", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button2, "field 'mButton2' and method 'passcodeButton2'");
        Utils
                .castView(view, R.id.button2, "field 'mButton2'", Button.class);
        button2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Each digit button follows the same pattern, differing only in its id and the
                // literal digit it appends.
                target.addDigit("2", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button3, "field 'mButton3' and method 'passcodeButton3'");
        Utils
                .castView(view, R.id.button3, "field 'mButton3'", Button.class);
        button3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDigit("3", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button4, "field 'mButton4' and method 'passcodeButton4'");
        Utils
                .castView(view, R.id.button4, "field 'mButton4'", Button.class);
        button4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDigit("4", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button5, "field 'mButton5' and method 'passcodeButton5'");
        Utils
                .castView(view, R.id.button5, "field 'mButton5'", Button.class);
        button5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDigit("5", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button6, "field 'mButton6' and method 'passcodeButton6'");
        Utils
                .castView(view, R.id.button6, "field 'mButton6'", Button.class);
        button6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDigit("6", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button7, "field 'mButton7' and method 'passcodeButton7'");
        Utils
                .castView(view, R.id.button7, "field 'mButton7'", Button.class);
        button7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDigit("7", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button8, "field 'mButton8' and method 'passcodeButton8'");
        Utils
                .castView(view, R.id.button8, "field 'mButton8'", Button.class);
        button8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDigit("8", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button9, "field 'mButton9' and method 'passcodeButton9'");
        Utils
                .castView(view, R.id.button9, "field 'mButton9'", Button.class);
        button9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDigit("9", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.button0, "field 'mButton0' and method 'passcodeButton0'");
        Utils
                .castView(view, R.id.button0, "field 'mButton0'", Button.class);
        button0View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Button 0 is bound last but appends "0" exactly like the others; the binding
                // order has no effect on entry order.
                target.addDigit("0", v);
            }
        });
        view = Utils
                .findRequiredView(source, R.id.delete_button, "field 'mButtonDelete' and method 'passcodeButtonDelete'");
        // Unlike the digit buttons, the delete button's cast result is stored in mButtonDelete,
        // because updateDots toggles its visibility.
        target.mButtonDelete = Utils
                .castView(view, R.id.delete_button, "field 'mButtonDelete'", ImageButton.class);
        deleteButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Drops one character from the end; for example "123" becomes "12", and updateDots
                // then redraws two filled dots. With an empty entry nothing happens, so there is
                // no haptic feedback or redraw.
                int length = target.enteredPasscode.length();
                if (length > 0) {
                    target.enteredPasscode = target.enteredPasscode.substring(0, length - 1);
                    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    // The shortened entry is below four digits, so this redraw never triggers a
                    // mode check.
                    target.updateDots();
                }
            }
        });
        view = Utils
                .findRequiredView(source, R.id.show_passcode_layout_button, "method 'biometricCancelAndShowPasscodeLayout'");
        showPasscodeLayoutButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Listening is cancelled before the layouts are swapped;
                // setFingerprintLayout(false) then clears showingFingerprint, so onResume will not
                // restart fingerprint authentication.
                PasscodeManager.getAuthenticator().cancel();
                target.setFingerprintLayout(false);
            }
        });
        // The array order fixes the dot order: index 0 is passcode_round1, which updateDots fills
        // first.
        target.roundViews = Utils.listOf(new ImageView[]{
                Utils.findRequiredViewAsType(source, R.id.passcode_round1, "field 'roundViews'",
                        ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.passcode_round2, "field 'roundViews'",
                        ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.passcode_round3, "field 'roundViews'",
                        ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.passcode_round4, "field 'roundViews'",
                        ImageView.class)});
    }

    @Override
    public void unbind() {
        PasscodeActivity target = this.target;
        // A second call throws, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's view fields drops its references to the bound views.
        target.toolbar = null;
        target.mLayoutFingerprint = null;
        target.mLayoutPasscode = null;
        target.mSwirlView = null;
        target.mFingerprintInstructionsTextView = null;
        target.mFingerprintErrorTextView = null;
        target.mTitleText = null;
        target.mDigitsLayout = null;
        target.mButtonDelete = null;
        target.roundViews = null;

        // Listeners are removed before the references are dropped, so the views no longer hold the
        // anonymous listeners that capture target.
        button1View.setOnClickListener(null);
        button1View = null;
        button2View.setOnClickListener(null);
        button2View = null;
        button3View.setOnClickListener(null);
        button3View = null;
        button4View.setOnClickListener(null);
        button4View = null;
        button5View.setOnClickListener(null);
        button5View = null;
        button6View.setOnClickListener(null);
        button6View = null;
        button7View.setOnClickListener(null);
        button7View = null;
        button8View.setOnClickListener(null);
        button8View = null;
        button9View.setOnClickListener(null);
        button9View = null;
        button0View.setOnClickListener(null);
        button0View = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
        showPasscodeLayoutButton.setOnClickListener(null);
        showPasscodeLayoutButton = null;
    }
}
