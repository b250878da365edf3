package cm.confide.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cm.confide.android.model.ThreadMessage;

import java.util.HashSet;

import androidx.appcompat.app.AlertDialog;
import app.core.BaseActivity;
import lib.DeleteMessageClickListener;
import lib.DontSendClickListener;
import common.ClickHandler;
import common.InjectedView;
import lib.MessageTextWatcher;
import app.core.ThreadSender;
import common.ViewInjection;

/**
 * Lets the user type a message and then choose recipients in MultiContactPickerFragment. Sending
 * or finishing through finishComposeReverse records hasPerformedComposeReverse.
 */
public class ComposeReverseActivity
        extends BaseActivity
        implements MultiContactPickerFragment.SendMessageCallback {
    @InjectedView
    Button mSkipButton;
    @InjectedView
    ImageView mSendButton;
    @InjectedView
    EditText mMessageText;

    private MultiContactPickerFragment contactPicker;
    private final String contactPickerTag = "MULTI_CONTACT_PICKER_FRAGMENT_TAG";
    private final String contactPickerStateKey = "SHOW_CONTACT_PICKER_INSTANCE_STATE";

    /**
     * The flag is written even though nothing is sent. apply() commits it asynchronously.
     */
    public static void finishComposeReverse(ComposeReverseActivity activity) {
        SharedPreferences.Editor editor = App.getPreferences().edit();
        editor.putBoolean("hasPerformedComposeReverse", true);
        editor.apply();

        activity.finish();
    }

    public static void refreshSendButton(ComposeReverseActivity activity) {
        activity.updateSendButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_reverse);
        ViewInjection.inject(this);

        // monitor changes to the message text to enable or disable
        // the send and skip buttons
        MessageTextWatcher textWatcher = new MessageTextWatcher(this);
        mMessageText.addTextChangedListener(textWatcher);
        // Sets the initial button state before any edit triggers the watcher.
        updateSendButton();

        // restore instance state (if configuration changed, etc)
        if (savedInstanceState != null) {
            // The picker is found again by contactPickerTag when the fragment manager still holds
            // it. Otherwise a new one is created.
            boolean showContactPickerInstanceState =
                    savedInstanceState.getBoolean(contactPickerStateKey);
            if (showContactPickerInstanceState) {
                showContactPicker();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A visible picker is flagged for re-showing. A hidden one is removed from view and
        // forgotten, so the flag is absent and getBoolean reads false.
        if (contactPicker != null) {
            if (contactPicker.isVisible()) {
                // ensure we re-show on rotation or screen restore
                outState.putBoolean(contactPickerStateKey, true);
            } else {
                // otherwise hide it and drop our reference
                fragmentManager.beginTransaction().hide(contactPicker).commit();
                contactPicker = null;
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @ClickHandler
    public void handleBack() {
        // if we're already complete, drop this on the floor
        if (isFinishing()) {
            return;
        }
        // otherwise check what state we're in
        if (contactPicker != null && contactPicker.isVisible()) {
            hideContactPicker();
        } else {
            // if the message is empty, warn that nothing will be sent
            if (TextUtils.isEmpty(mMessageText.getText())) {
                // The positive button has no listener and only dismisses the dialog, as does
                // tapping outside, so the activity stays open.
                new AlertDialog.Builder(ComposeReverseActivity.this).setTitle(R.string
                        .compose_reverse_close_warning_title)
                        .setMessage(R.string
                                .compose_reverse_close_warning_message)
                        .setPositiveButton(R.string
                                .compose_reverse_action_continue_send, null)
                        .setNegativeButton(R.string
                        .compose_reverse_action_dont_send, new DontSendClickListener(this)).show()
                        .setCanceledOnTouchOutside(true);
            } else {
                // otherwise warn that the typed message will be deleted
                new AlertDialog.Builder(ComposeReverseActivity.this)
                        .setTitle(R.string.compose_close_warning_title)
                        .setMessage(R.string.compose_close_warning_message)
                        .setPositiveButton(R.string.compose_action_continue_typing, null)
                        .setNegativeButton(R.string
                                .compose_action_delete_message, new DeleteMessageClickListener(this)).show()
                        .setCanceledOnTouchOutside(true);
            }
        }
    }

    private void updateSendButton() {
        // enable or disable buttons based on whether we have text in the message
        final boolean enabled = mMessageText.getText().toString().trim().length() > 0;
        mSendButton.setEnabled(enabled);
        mSendButton.setClickable(enabled);
        mSkipButton.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    @ClickHandler
    public void send() {
        // handle send: ignore if the message is empty
        if (mMessageText.getText().toString().trim().isEmpty()) {
            return;
        }
        showContactPicker();
    }

    private synchronized void showContactPicker() {
        // The keyboard is hidden while the picker covers the text.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (contactPicker == null) {
            // try to retrieve existing contact picker if we have one
            contactPicker = (MultiContactPickerFragment) fragmentManager
                    .findFragmentByTag(contactPickerTag);
        }
        // Reusing the field or the tagged fragment keeps a single picker under contactPickerTag.
        if (contactPicker != null) {
            if (!contactPicker.isVisible()) {
                // if we have a picker, but it wasn't visible, reuse it
                fragmentManager.beginTransaction().show(contactPicker).commit();
            }
            return;
        }
        // create the picker
        contactPicker = new MultiContactPickerFragment();
        fragmentManager
                .beginTransaction()
                .add(R.id.compose_layout, contactPicker, contactPickerTag)
                .commit();
    }

    private synchronized void hideContactPicker() {
        // Restores the keyboard and focus so typing can continue.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (contactPicker == null) {
            return;
        }
        fragmentManager
                .beginTransaction()
                .hide(contactPicker)
                .commit();
        mMessageText.requestFocus();
    }

    @Override
    public final void onRecipientsChosen(final HashSet recipients) {
        final String body = mMessageText.getText().toString().trim();
        // With no text, the picker is just hidden.
        boolean isMessageEmpty = body.length() == 0;
        if (isMessageEmpty) {
            hideContactPicker();
            return;
        } else {
            cm.confide.android.model.Thread thread =
                    ThreadSender.getInstance().findThread(recipients);

            // if we have no existing thread then create a new one for the recipients
            if (thread == null) {
                thread = new cm.confide.android.model.Thread(recipients);
            }

            final ThreadMessage threadMessage = new ThreadMessage(body);

            // send our message without a callback
            ThreadSender
                    .getInstance()
                    .sendMessage(thread, threadMessage, null /* no callback */);

            // remember that compose reverse was performed
            SharedPreferences.Editor editor = App.getPreferences().edit();
            editor.putBoolean("hasPerformedComposeReverse", true);
            editor.apply();

            // show the success screen
            finish();
            // Both calls take effect. The success screen replaces this one, so back does not
            // return here.
            startActivity(new Intent(this, ComposeSuccessActivity.class));
        }
    }
}
