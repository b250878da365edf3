/*
 * Looks up each view the compose screen needs under the given root and stores it in a field of the
 * activity, cast to that field's type. Two of these views also get click handlers: the send button
 * passes its click to ComposeActivity.triggerSendFrom, and the attachment-delete button calls the
 * activity's attachmentPreviewDelete. All binding happens in the constructor. unbind() may run at
 * most once afterwards; it nulls the same fields and detaches both listeners. Every lookup is
 * required, so a layout missing one of these ids fails at construction.
 */
package cm.confide.android.activities.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;
import cm.confide.android.quickreply.QuickReplyButtons;
import cm.confide.android.views.widget.AudioPlayerView;
import cm.confide.android.views.widget.MessageEditText;
import cm.confide.android.views.widget.RecipientMultiAutoCompleteTextView;
import cm.confide.android.views.widget.SliderLinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Fills ComposeActivity's views from activity_compose; the send button sends and the delete
 * button removes the attachment. unbind() clears them again.
 */
public class ComposeActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It becomes null once unbind() has run, which is how a
     * second unbind is detected.
     */
    public ComposeActivity target;

    /**
     * Kept only so unbind() can remove the send button's listener; the activity's own typed field
     * is cleared separately.
     */
    public View sendButtonView;

    public View attachmentDeleteButtonView;

    /**
     * source is the root searched for each id. ButterKnife throws with the quoted description if
     * an id is absent or a view has the wrong type; the description text feeds only that error
     * message.
     */
    public ComposeActivity_ViewBinding(final ComposeActivity target, View source) {
        this.target = target;

        // Reused for the two views that need both a field and a click listener.
        View view;
        view = Utils.findRequiredView(source, R.id.send_button, "field 'mSendButton' and method 'sendMessage'");
        target.mSendButton = Utils.castView(view, R.id.send_button, "field 'mSendButton'", FloatingActionButton.class);
        sendButtonView = view;
        // The debouncing listener drops a repeat click that arrives before the previous one has
        // been handled, so a quick double tap does not send twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                ComposeActivity.triggerSendFrom(target);
            }
        });
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.compose_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mComposeAttachmentActionsView = Utils.findRequiredViewAsType(source, R.id.compose_attachment_actions, "field 'mComposeAttachmentActionsView'", SliderLinearLayout.class);
        // Bound as a plain View, so no type check applies to it.
        target.mComposeLayout = Utils.findRequiredView(source, R.id.compose_message_layout, "field 'mComposeLayout'");
        target.mAttachmentCard = Utils.findRequiredViewAsType(source, R.id.attachment_card, "field 'mAttachmentCard'", CardView.class);
        target.mAttachmentCardWrapper = Utils.findRequiredViewAsType(source, R.id.attachment_card_wrapper, "field 'mAttachmentCardWrapper'", LinearLayout.class);
        // Same pattern as the send button: look the view up once, cast it for the field, and keep
        // the raw view for unbinding.
        view = Utils.findRequiredView(source, R.id.attachment_delete_button, "field 'mAttachmentDeleteButton' and method 'attachmentPreviewDelete'");
        target.mAttachmentDeleteButton = Utils.castView(view, R.id.attachment_delete_button, "field 'mAttachmentDeleteButton'", ImageView.class);
        attachmentDeleteButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.attachmentPreviewDelete();
            }
        });
        target.mImageAttachmentPreview = Utils.findRequiredViewAsType(source, R.id.image_attachment_preview, "field 'mImageAttachmentPreview'", ViewGroup.class);
        target.mImageAttachmentImageView = Utils.findRequiredViewAsType(source, R.id.image_attachment_image, "field 'mImageAttachmentImageView'", ImageView.class);
        target.mImageAttachmentTextView = Utils.findRequiredViewAsType(source, R.id.image_attachment_text, "field 'mImageAttachmentTextView'", TextView.class);
        target.mAudioAttachmentPreview = Utils.findRequiredViewAsType(source, R.id.audio_attachment_preview, "field 'mAudioAttachmentPreview'", AudioPlayerView.class);
        target.mRecipientText = Utils.findRequiredViewAsType(source, R.id.recipient_text, "field 'mRecipientText'", RecipientMultiAutoCompleteTextView.class);
        target.mConversationContextBar = Utils.findRequiredViewAsType(source, R.id.conversation_context_bar, "field 'mConversationContextBar'", Button.class);
        target.mSafetyCodeChangedBar = Utils.findRequiredViewAsType(source, R.id.safety_code_changed_bar, "field 'mSafetyCodeChangedBar'", Button.class);
        target.quickReplyButtons = Utils.findRequiredViewAsType(source, R.id.quick_reply_buttons, "field 'quickReplyButtons'", QuickReplyButtons.class);
        target.mMessageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessageText'", MessageEditText.class);
        target.mMessageScrollView = Utils.findRequiredViewAsType(source, R.id.message_scroll_view, "field 'mMessageScrollView'", ScrollView.class);
        // A different id from mComposeLayout's compose_message_layout, bound to its own field.
        target.composeLayout = Utils.findRequiredView(source, R.id.compose_layout, "field 'composeLayout'");
        target.attachmentRemainingContainer = Utils.findRequiredView(source, R.id.attachment_remaining_container, "field 'attachmentRemainingContainer'");
        target.attachmentRemainingText = Utils.findRequiredViewAsType(source, R.id.attachment_remaining_text, "field 'attachmentRemainingText'", TextView.class);
    }

    @Override
    public void unbind() {
        ComposeActivity target = this.target;
        // Clearing target first makes any later unbind() fail fast instead of touching fields that
        // are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // These are exactly the fields bound above, so the activity must not use any of them after
        // unbind.
        target.mSendButton = null;
        target.mToolbar = null;
        target.mComposeAttachmentActionsView = null;
        target.mComposeLayout = null;
        target.mAttachmentCard = null;
        target.mAttachmentCardWrapper = null;
        target.mAttachmentDeleteButton = null;
        target.mImageAttachmentPreview = null;
        target.mImageAttachmentImageView = null;
        target.mImageAttachmentTextView = null;
        target.mAudioAttachmentPreview = null;
        target.mRecipientText = null;
        target.mConversationContextBar = null;
        target.mSafetyCodeChangedBar = null;
        target.quickReplyButtons = null;
        target.mMessageText = null;
        target.mMessageScrollView = null;
        target.composeLayout = null;
        target.attachmentRemainingContainer = null;
        target.attachmentRemainingText = null;

        // The anonymous listeners capture the activity, so removing them keeps a view that
        // outlives the activity from holding it.
        sendButtonView.setOnClickListener(null);
        sendButtonView = null;
        attachmentDeleteButtonView.setOnClickListener(null);
        attachmentDeleteButtonView = null;
    }
}
