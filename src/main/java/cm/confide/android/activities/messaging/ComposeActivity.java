/*
 * Drives the message compose screen. It collects recipients through a token field or a contact
 * picker fragment, takes trimmed text plus at most one attachment, and hands both to ThreadSender.
 * Input arrives from the launching intent (mailto, SENDTO, SEND shares, or recipient, message and
 * thread-id extras), from attachment and subscription screens started for a result, and from bus
 * events. Almost every change funnels into refreshState, which recomputes the send button, picker
 * visibility, safety-code and context bars, quick replies and emoji sizing. The shown attachment
 * and the optional send-params future are shared state that replaceAttachment and sendMessage keep
 * in step; onSaveInstanceState parks both so onCreate can restore them.
 */
package cm.confide.android.activities.messaging;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.AnnotateDocumentActivity;
import cm.confide.android.App;
import cm.confide.android.PreviewMessageActivity;
import cm.confide.android.R;
import cm.confide.android.activities.UserKeysActivity;
import cm.confide.android.fragments.messaging.ContactPickerFragment;
import cm.confide.android.model.Contact;
import cm.confide.android.model.Group;
import cm.confide.android.model.Installation;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.ThreadParticipant;
import cm.confide.android.model.User;
import cm.confide.android.model.UserDestination;
import cm.confide.android.model.UserEmail;
import cm.confide.android.model.UserOrGroup;
import cm.confide.android.model.UserOrGroupOrContact;
import cm.confide.android.model.UserPhone;
import cm.confide.android.quickreply.QuickReplyButtons;
import cm.confide.android.video.VideoPlayerFragment;
import cm.confide.android.views.ProgressDialogHelper;
import cm.confide.android.views.contextdrawer.ContextSheetDialogFragment;
import cm.confide.android.views.widget.AudioPlayerView;
import cm.confide.android.views.widget.MessageEditText;
import cm.confide.android.views.widget.RecipientMultiAutoCompleteTextView;
import cm.confide.android.views.widget.SliderLinearLayout;
import cm.confide.android.views.widget.StickerPopup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Future;

import androidx.appcompat.app.ActionBar;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.model.ApiCallError;
import androidx.appcompat.app.AlertDialog;
import app.core.AppUtils;
import cm.confide.android.model.Attachment;
import app.core.AttachmentRunnable;
import app.core.Attachments;
import cm.confide.android.model.AudioAttachment;
import app.core.AudioPlayback;
import app.core.BaseActivity;
import app.core.BlockCallback;
import com.google.common.collect.Sets;
import com.google.common.collect.Lists;
import app.core.Connectivity;
import app.core.Contacts;
import app.core.DestinationPicker;
import app.core.EmojiCounter;
import app.core.Emojis;
import app.core.ErrorReporter;
import com.squareup.otto.Subscribe;
import app.core.Events;
import com.google.common.collect.Iterables;
import app.core.FragmentOps;
import app.core.FragmentOpsImpl;
import app.core.FriendErrors;
import app.core.Friends;
import com.google.common.util.concurrent.Futures;
import app.core.Interstitials;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import app.core.MessageTextWatcher;
import app.core.NameStyle;
import app.core.NicknameEditor;
import app.core.NicknameFunction;
import app.core.NicknameInfo;
import app.core.NicknamePickListener;
import app.core.Nicknames;
import app.core.Paywall;
import app.core.PaywallPage;
import app.core.PermissionCallback;
import cm.confide.android.model.OutgoingPhotoAttachment;
import app.core.Plans;
import app.core.PrefsStore;
import com.google.common.util.concurrent.FutureCallback;
import app.core.SafetyCodes;
import com.google.common.util.concurrent.MoreExecutors;
import cm.confide.android.api.Api;
import app.core.SlideController;
import app.core.SoundResolver;
import cm.confide.android.model.OutgoingStickerAttachment;
import com.google.common.base.Strings;
import app.core.SubscribeIntents;
import app.core.Subscription;
import app.core.ThreadSender;
import app.core.Titles;
import app.core.ToastMessage;
import cm.confide.android.model.VideoAttachment;
import app.core.VideoBytesHolder;

/**
 * Implements the recipient-field, slide-controller and quick-reply listener interfaces so that all
 * three report straight into this activity.
 */
public class ComposeActivity extends BaseActivity implements RecipientMultiAutoCompleteTextView.Listener, SlideController.Listener, QuickReplyButtons.Listener {
    /**
     * These keys are written by onSaveInstanceState and read back in onCreate. Renaming one on
     * only one side silently loses that piece of state when the activity is recreated.
     */
    private static final String PHOTO_FILE_INSTANCE_STATE = "PHOTO_FILE_INSTANCE_STATE";
    private static final String VIDEO_FILE_INSTANCE_STATE = "VIDEO_FILE_INSTANCE_STATE";
    private static final String ATTACHMENT_KEY = "ATTACHMENT_KEY";
    private static final String HIDE_RECIPIENTS_INSTANCE_STATE = "HIDE_RECIPIENTS_INSTANCE_STATE";
    private static final String COMPOSE_PARAMS_INSTANCE_STATE = "COMPOSE_PARAMS_INSTANCE_STATE";
    private static final String PENDING_STICKER_NAME_INSTANCE_STATE = "PENDING_STICKER_NAME_INSTANCE_STATE";

    @BindView(R.id.send_button) public FloatingActionButton mSendButton;
    @BindView(R.id.compose_toolbar) public Toolbar mToolbar;

    /**
     * Hosts the attachment buttons. AttachmentActions binds into it, makes the record button its
     * slider view, and onRecordStart and updateAttachmentRemaining hide or show the whole row.
     */
    @BindView(R.id.compose_attachment_actions) public SliderLinearLayout mComposeAttachmentActionsView;
    @BindView(R.id.compose_message_layout) public View mComposeLayout;
    @BindView(R.id.attachment_card) public CardView mAttachmentCard;
    @BindView(R.id.attachment_card_wrapper) public LinearLayout mAttachmentCardWrapper;
    @BindView(R.id.attachment_delete_button) public ImageView mAttachmentDeleteButton;
    @BindView(R.id.image_attachment_preview) public ViewGroup mImageAttachmentPreview;
    @BindView(R.id.image_attachment_image) public ImageView mImageAttachmentImageView;
    @BindView(R.id.image_attachment_text) public TextView mImageAttachmentTextView;
    @BindView(R.id.audio_attachment_preview) public AudioPlayerView mAudioAttachmentPreview;

    @BindView(R.id.recipient_text) public RecipientMultiAutoCompleteTextView mRecipientText;
    @BindView(R.id.conversation_context_bar) public Button mConversationContextBar;
    @BindView(R.id.safety_code_changed_bar) public Button mSafetyCodeChangedBar;
    @BindView(R.id.quick_reply_buttons) public QuickReplyButtons quickReplyButtons;
    @BindView(R.id.message_text) public MessageEditText mMessageText;
    @BindView(R.id.message_scroll_view) public ScrollView mMessageScrollView;

    @BindView(R.id.compose_layout) public View composeLayout;
    @BindView(R.id.attachment_remaining_container) public View attachmentRemainingContainer;
    @BindView(R.id.attachment_remaining_text) public TextView attachmentRemainingText;

    /**
     * Non-null only while a ContactPickerFragment is attached. showContactPicker and refreshState
     * check it so the picker is added once and removed once.
     */
    public Fragment contactPickerFragment;

    /**
     * Built in onCreate with this activity as both context and listener. AttachmentActions passes
     * it to the slider as its slide-action listener.
     */
    public SlideController slideActionListener;
    /**
     * Must be created after slideActionListener, because its constructor passes that field to the
     * slider view.
     */
    public AttachmentActions attachmentActions;

    /**
     * The output file handed to the camera by takePhoto. It is read and then cleared when request
     * 6 returns. Its path is saved in the bundle so a recreation while the camera is open does not
     * lose it.
     */
    public File photoFile;
    /**
     * The same as photoFile, but for recordVideo and request 7.
     */
    public File videoFile;
    /**
     * The single current attachment, or null. Only showAttachment assigns it; hasContent,
     * sendMessage, the preview menu item, confirmClose and the emoji sizing all read it.
     */
    public Attachment attachment;

    /**
     * Non-null while the full-screen video player fragment is attached. dispatchTouchEvent and
     * confirmClose use it to decide whether a tap or a back press should close the player first.
     */
    public VideoPlayerFragment videoPlayerFragment;

    /**
     * Pending send parameters from ThreadSender. It is set when a thread id is supplied, restored
     * from pendingParams, or built lazily by sendMessage. replaceAttachment cancels and rebuilds
     * it so the attachment inside matches the one on screen.
     */
    public ListenableFuture<ThreadSender.SendParams> sendFuture;

    public StickerPopup stickerPopup;
    public StickerPopup.SoftInputResultReceiver softInputReceiver;
    /**
     * A sticker picked while stickers were not allowed. It is held until request 12 returns and is
     * saved in the bundle across recreation.
     */
    public String pendingStickerName;
    /**
     * Set just before finish after a send. onDestroy reads it so that a dismiss-time thread
     * deletion never removes a thread that was just sent to.
     */
    public boolean messageSent = false;

    /**
     * This and the other static forwarders let anonymous classes and helper types call the
     * activity's methods through an explicit instance.
     */
    public static void triggerSendFrom(final ComposeActivity composeActivity) {
        composeActivity.sendMessage();
    }

    public static void addRecipientFrom(final ComposeActivity composeActivity, final UserOrGroup recipient) {
        composeActivity.addRecipient(recipient);
    }

    /**
     * Returns a raw List. The elements are UserOrGroup values from getRecipients, and callers cast
     * them back.
     */
    public static List recipientsOf(final ComposeActivity composeActivity) {
        return composeActivity.getRecipients();
    }

    public static void openUserKeysFrom(final ComposeActivity activity, final User user) {
        activity.startActivity(UserKeysActivity.intentFor(activity, user));
    }

    public static void showSafetyCodesFrom(final ComposeActivity composeActivity, final List users) {
        composeActivity.showSafetyCodes(users);
    }

    /** The recipient field's tokens changed (one added or deleted). */
    @Override
    public void onRecipientsChanged() {
        // Runs the full refreshState after a token is added or deleted, so the send button, the
        // picker and both bars follow the recipient change.
        refreshState();
    }

    public static void refreshStateFrom(final ComposeActivity composeActivity) {
        composeActivity.refreshState();
    }

    public static void updateTitleFrom(final ComposeActivity composeActivity) {
        composeActivity.updateTitle();
    }

    public static void showAttachmentFromUi(final ComposeActivity composeActivity, final Attachment attachment) {
        composeActivity.showAttachment(attachment);
    }

    public static void replaceAttachmentFromUi(final ComposeActivity composeActivity, final Attachment attachment) {
        composeActivity.replaceAttachment(attachment);
    }

    /**
     * Deleting goes through replaceAttachment(null) rather than showAttachment, so any pending
     * send-params future is also rebuilt without the attachment.
     */
    @OnClick(R.id.attachment_delete_button)
    public void attachmentPreviewDelete() {
        replaceAttachment(null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compose);
        // Must come before any use of the annotated views below, including construction of
        // AttachmentActions, which binds into mComposeAttachmentActionsView.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.compose_action_compose);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The order of these two lines matters: AttachmentActions reads slideActionListener in its
        // constructor, so the controller must already exist.
        slideActionListener = new SlideController(this, this);
        attachmentActions = new AttachmentActions(mComposeAttachmentActionsView);
        mRecipientText.setListener(this);

        // If we don't have a camera app, don't show the camera button.
        if (new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(this.getPackageManager()) == null) {
            // The button is hidden but still bound. takePhoto repeats the resolve check, so a
            // click that arrives anyway does nothing.
            attachmentActions.mPhotoButton.setVisibility(View.GONE);
        }

        // If we don't have a video recorder, don't show the video button.
        if (new Intent(MediaStore.ACTION_VIDEO_CAPTURE).resolveActivity(this.getPackageManager()) == null) {
            attachmentActions.mVideoButton.setVisibility(View.GONE);
        }

        // Built only to probe whether any app can return an openable image. It is never launched
        // here; pickGalleryPhoto builds its own copy.
        final Intent gallerySelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        gallerySelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        gallerySelectionIntent.setType("image/*");

        // Hide the gallery button if there is no image picker, or if the document picker is available.
        if (gallerySelectionIntent.resolveActivity(this.getPackageManager()) == null || hasDocumentPicker()) {
            attachmentActions.mGalleryButton.setVisibility(View.GONE);
        }

        if (!hasDocumentPicker()) {
            attachmentActions.mDocumentButton.setVisibility(View.GONE);
        }

        // Without a microphone there is nothing to record.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            attachmentActions.mRecordButton.setVisibility(View.GONE);
        }

        // The sticker button is hidden only when all three tests fail together: the user is not
        // premium, there is no free allowance (not on the attachment plan, or a count of zero or
        // below), and there is no connection. While online it stays visible, so a pick can lead to
        // the subscription screen.
        if (!App.entitlements.isPremium() && (!SoundResolver.isAttachmentPlan() || SoundResolver.freeAttachmentsRemaining() <= 0) && !Connectivity.isConnected(this)) {
            attachmentActions.mStickerButton.setVisibility(View.GONE);
        }

        // Premium users, or attachment-plan users with at least one free attachment left, may
        // attach stickers directly. onResume recomputes this value because entitlements can change
        // while the screen is in the background.
        final boolean allowStickers = App.entitlements.isPremium() || SoundResolver.isAttachmentPlan() && SoundResolver.freeAttachmentsRemaining() > 0;

        stickerPopup = new StickerPopup(this, composeLayout, allowStickers);
        // On dismissal, composeLayout padding goes back to zero and the accent tint that
        // actionSelectSticker applied to the button is removed.
        stickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                composeLayout.setPadding(0, 0, 0, 0);

                // Remove tint.
                attachmentActions.mStickerButton.clearColorFilter();
            }
        });
        stickerPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final int action = event.getAction();
                // Outside touches that land on the sticker button are swallowed. The popup then
                // stays open, and the button's own click toggles it through actionSelectSticker
                // instead of dismissing and immediately reopening it.
                if (action == MotionEvent.ACTION_OUTSIDE && SoundResolver.isTouchInside(attachmentActions.mStickerButton, (int) event.getRawX(), (int) event.getRawY())) {
                    // Don't dismiss, so the sticker button can show/hide the popup.
                    return true;
                }
                return false;
            }
        });
        stickerPopup.listener = new StickerPopup.Listener() {
            @Override
            public void onStickerPicked(final String stickerName) {
                stickerPopup.dismiss();

                // When allowed, the sticker replaces any current attachment. Otherwise, while
                // online, the name is remembered and the subscription screen opens for request 12,
                // and onActivityResult attaches the sticker if the user becomes premium. While
                // offline the pick is dropped and the popup is simply closed.
                if (App.entitlements.isPremium() || SoundResolver.isAttachmentPlan() && SoundResolver.freeAttachmentsRemaining() > 0) {
                    replaceAttachment(new OutgoingStickerAttachment(stickerName));
                    return;
                }

                if (Connectivity.isConnected(ComposeActivity.this)) {
                    pendingStickerName = stickerName;

                    // Attachment-plan users land on the unlimited-attachments page; everyone else
                    // lands on the stickers page.
                    final Paywall.Source source = SoundResolver.isAttachmentPlan() ? Paywall.Source.ATTACHMENT : Paywall.Source.STICKERS;
                    final PaywallPage page = SoundResolver.isAttachmentPlan() ? PaywallPage.UNLIMITED_ATTACHMENTS : PaywallPage.STICKERS;

                    final Intent intent = SubscribeIntents.intentFor(ComposeActivity.this, source, Subscription.Entry.FEATURE);
                    intent.putExtra("INITIAL_PAGE_EXTRA", page);

                    startActivityForResult(intent, 12 /* subscribe from sticker */);
                }
            }

            @Override
            public void onStickersRequested() {
                // Opens the same subscription screen, but without a request code and without
                // remembering any sticker, so nothing is attached on return.
                stickerPopup.dismiss();

                final Paywall.Source source = SoundResolver.isAttachmentPlan() ? Paywall.Source.ATTACHMENT : Paywall.Source.STICKERS;
                final PaywallPage page = SoundResolver.isAttachmentPlan() ? PaywallPage.UNLIMITED_ATTACHMENTS : PaywallPage.STICKERS;

                final Intent intent = SubscribeIntents.intentFor(ComposeActivity.this, source, Subscription.Entry.FEATURE);
                intent.putExtra("INITIAL_PAGE_EXTRA", page);

                startActivity(intent);
            }
        };

        mMessageText.setKeyboardDismissHandler(() -> {
            // If the sticker popup is showing, hide it instead of dismissing the keyboard.
            if (stickerPopup.isShowing()) {
                // The popup check comes first, so a keyboard dismissal while the popup is open
                // closes only the popup.
                stickerPopup.dismiss();
                return false;
            }
            return true;
        });

        // Send starts disabled. refreshState enables it once there is at least one deduplicated
        // recipient and some content.
        setSendEnabled(false);

        if (MailTo.isMailTo(getIntent().getDataString())) {
            final MailTo mailTo = MailTo.parse(getIntent().getDataString());
            prefill(parseRecipients(mailTo.getTo()), mailTo.getBody());
        } else if (Intent.ACTION_SENDTO.equals(getIntent().getAction())) {
            // For SENDTO, the scheme-specific part of the data URI is treated as a comma-separated
            // recipient list by parseRecipients.
            prefill(parseRecipients(getIntent().getData().getSchemeSpecificPart()), null);
        } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            final String type = getIntent().getType();
            if ("text/plain".equals(type)) {
                final String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                // Plain-text shares fill only the message. A null recipient list makes prefill
                // open the contact picker.
                prefill(null, text);
            } else {
                final Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                // Any other share type is treated as a stream attachment; handleSharedAttachment
                // routes it by MIME type and ignores a missing stream.
                handleSharedAttachment(uri, type);
            }
        } else if (savedInstanceState == null) {
            List<UserOrGroup> recipients = (List<UserOrGroup>) getIntent().getSerializableExtra("RECIPIENTS_EXTRA");
            final String message = getIntent().getStringExtra("MESSAGE_EXTRA");

            // When a thread ID is given, recipients come from the saved thread.
            final String threadId = getIntent().getStringExtra("THREAD_ID_EXTRA");
            if (threadId != null) {
                // Supplying both extras throws IllegalArgumentException, and an unknown thread id
                // throws from checkNotNull. A thread id must therefore name a thread that
                // ThreadSender can find.
                Preconditions.checkArgument(recipients == null, "Don't provide RECIPIENTS_EXTRA and THREAD_ID_EXTRA together");
                final Thread thread = ThreadSender.INSTANCE.findThread(threadId);
                Preconditions.checkNotNull(thread);
                recipients = thread.getRecipients();
                // A fresh params future is created for an existing thread, so sendMessage reuses
                // it and does not build its own.
                sendFuture = ThreadSender.INSTANCE.newParams();
            }

            prefill(recipients, message);

            if (threadId != null) {
                // updateTitle also hides the recipient field. refreshState and onSaveInstanceState
                // read that hidden state as "composing into an existing thread".
                updateTitle();
            }
        }

        // Added after prefill, so the text set there does not pass through this watcher.
        mMessageText.addTextChangedListener(new MessageTextWatcher(this));

        // Measuring with zero specs gives the width the field wants before layout. The dropdown is
        // 90% of that width and is shifted right by the remaining 10% plus the margin. For
        // example, 1000 px gives a 900 px dropdown offset by dpToPx(margin) + 100.
        mRecipientText.measure(0, 0);
        final int recipientWidth = mRecipientText.getMeasuredWidth();
        if (recipientWidth > 0) {
            final int dropdownWidth = Math.round(recipientWidth * .90F);
            mRecipientText.setDropDownWidth(dropdownWidth);
            final float margin = getResources().getDimension(R.dimen.default_margin);
            mRecipientText.setDropDownHorizontalOffset(SoundResolver.dpToPx(getResources(), margin) + (recipientWidth - dropdownWidth));
        }

        if (savedInstanceState != null) {
            final String photoFilePath = savedInstanceState.getString(PHOTO_FILE_INSTANCE_STATE);
            // Restored file paths are used only if the field is still null, and blank paths are
            // ignored, so a stale empty entry never produces a File.
            if (photoFile == null && !Strings.isNullOrEmpty(photoFilePath)) {
                photoFile = new File(photoFilePath);
            }

            final String videoFilePath = savedInstanceState.getString(VIDEO_FILE_INSTANCE_STATE);
            if (videoFile == null && !Strings.isNullOrEmpty(videoFilePath)) {
                videoFile = new File(videoFilePath);
            }

            final int sendParamsKey = savedInstanceState.getInt(COMPOSE_PARAMS_INSTANCE_STATE);
            // getInt returns 0 when the key is absent, so 0 means nothing was parked. The future
            // is taken out of pendingParams and its entry removed, so the map does not keep it
            // after restore.
            if (sendParamsKey != 0) {
                final ThreadSender threadSender = ThreadSender.INSTANCE;
                final Integer key = sendParamsKey;
                final ListenableFuture<ThreadSender.SendParams> params = threadSender.pendingParams.get(key);
                threadSender.pendingParams.remove(key);
                sendFuture = params;
            }

            // This can be null on restore.
            final int attachmentKey = savedInstanceState.getInt(ATTACHMENT_KEY);
            // Key 0 is passed when no attachment was saved; attachmentForKey then decides what
            // comes back.
            final Attachment restored = Attachments.attachmentForKey(attachmentKey);

            // Posting defers showAttachment until the view is laid out, so showImagePreview can
            // usually read the scroll view's real width instead of falling back to the screen
            // width. A null restored value simply clears the preview.
            mMessageScrollView.post(new Runnable() {
                @Override
                public void run() {
                    showAttachmentFromUi(ComposeActivity.this, restored);
                }
            });

            pendingStickerName = savedInstanceState.getString(PENDING_STICKER_NAME_INSTANCE_STATE);
        }

        quickReplyButtons.setOnSelectionListener(this);

        // Deferred so the tokens restored by the field itself are in place first. When the saved
        // flag says recipients were hidden, updateTitle runs again and hides the field, then
        // refreshState recomputes everything.
        mRecipientText.post(new Runnable() {
            @Override
            public void run() {
                if (savedInstanceState != null && savedInstanceState.getBoolean(HIDE_RECIPIENTS_INSTANCE_STATE)) {
                    updateTitleFrom(ComposeActivity.this);
                }
                refreshStateFrom(ComposeActivity.this);
            }
        });

        if (getRecipients().size() > 0 && getIntent().getBooleanExtra("ADDED_NEW_CONTACT", false)) {
            // Uses the short name of the first deduplicated recipient. The size check above keeps
            // get(0) from failing on an empty list.
            final String displayName = Nicknames.INSTANCE.forRecipient(getRecipients().get(0)).shortName();
            final String title = getString(R.string.add_friend_complete, displayName);
            Snackbar.make(mMessageText, title, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // A hidden recipient field stands for title mode. onCreate replays updateTitle when this
        // flag is true.
        outState.putBoolean(HIDE_RECIPIENTS_INSTANCE_STATE, mRecipientText.getVisibility() == View.GONE);

        if (photoFile != null) {
            outState.putString(PHOTO_FILE_INSTANCE_STATE, photoFile.getAbsolutePath());
        }

        if (videoFile != null) {
            outState.putString(VIDEO_FILE_INSTANCE_STATE, videoFile.getAbsolutePath());
        }

        if (attachment != null) {
            // Only a key from Attachments is saved, not the attachment's data. onCreate looks it
            // up again with attachmentForKey.
            outState.putInt(ATTACHMENT_KEY, Attachments.keyOf(attachment));
        }

        if (sendFuture != null) {
            // Send params are kept in memory, keyed by the task ID.
            final Integer key = getTaskId();
            ThreadSender.INSTANCE.pendingParams.put(key, sendFuture);
            outState.putInt(COMPOSE_PARAMS_INSTANCE_STATE, key);
        }

        if (pendingStickerName != null) {
            outState.putString(PENDING_STICKER_NAME_INSTANCE_STATE, pendingStickerName);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAudioRecordingFinished(final AudioAttachment attachment) {
        // Undoes what onRecordStart hid. A null attachment leaves the current one in place; a
        // non-null one is posted so it replaces the current attachment on the UI queue.
        mSendButton.show();
        attachmentActions.mRecordButton.setVisibility(View.VISIBLE);

        if (attachment != null) {
            mMessageScrollView.post(new Runnable() {
                @Override
                public void run() {
                    replaceAttachmentFromUi(ComposeActivity.this, attachment);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Handled at activity level, before any view sees the event. Any finger-up while the
        // player is attached closes it and swallows the event. A finger-down inside the preview
        // image with no player open may start one.
        final int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            // If the video player is showing, dismiss it on tap.
            if (dismissVideoPlayer()) {
                return true;
            }
        } else if (action == MotionEvent.ACTION_DOWN && videoPlayerFragment == null && SoundResolver.isTouchInside(mImageAttachmentImageView, (int) event.getX(), (int) event.getY())) {
            // Allow tap to show video player.
            final Attachment current = attachment;
            // Both the type tag and the runtime class are checked, because only VideoAttachment
            // carries the bytes the player needs.
            if (current != null && current.type == Attachment.Type.VIDEO && current instanceof VideoAttachment) {
                final byte[] bytes = ((VideoAttachment) current).bytes;

                // Playing a video preview is counted through trackAttachmentUse.
                SoundResolver.trackAttachmentUse(this);

                // Pass the bytes and show the player.
                final ViewModelProvider viewModelProvider = new ViewModelProvider(this);
                // The bytes travel through a VideoBytesHolder view model scoped to this activity
                // rather than through fragment arguments.
                viewModelProvider.get(VideoBytesHolder.class).bytes = bytes;

                videoPlayerFragment = new VideoPlayerFragment();
                final FragmentOps fragmentOps = new FragmentOpsImpl(getSupportFragmentManager());
                // The player is added over android.R.id.content so it covers the whole screen.
                fragmentOps.add(android.R.id.content, videoPlayerFragment);
                fragmentOps.commit();

                // Consume the event if we show the player.
                return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only when a player was attached and has just been removed, so callers can stop
     * handling the tap or back press.
     */
    public final boolean dismissVideoPlayer() {
        if (videoPlayerFragment != null) {
            final FragmentOps fragmentOps = new FragmentOpsImpl(getSupportFragmentManager());
            fragmentOps.remove(videoPlayerFragment);
            fragmentOps.commit();
            videoPlayerFragment = null;
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single-permission result for the recorder's RECORD_AUDIO request is handled. A
        // grant needs no action, and a denial that can still be prompted for returns quietly.
        if (requestCode != SlideController.RECORD_AUDIO_REQUEST) {
            return;
        }
        if (permissions.length != 1 || grantResults.length != 1) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return; // We're good to go.
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            return; // We can just ask again.
        }
        // Have to show a snackbar to send the user to Settings.
        final View root = findViewById(android.R.id.content);
        Preconditions.checkNotNull(root);
        SoundResolver.showSnackbar(root, R.string.permission_record_audio_denied);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are set by this activity: 6 and 7 for camera capture, 8 for the file
        // pickers, 9 for annotation, 12 to 16 for subscription returns and 20 for nickname
        // editing. Each subscription return retries its original action only when the user is now
        // premium.
        if (requestCode == 6 /* image capture */) {
            final File file = photoFile;
            if (file != null) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The photo is loaded from the file synchronously; only the attachment
                        // swap is posted to the UI queue.
                        final OutgoingPhotoAttachment photo = Attachments.fromFile(file);
                        mMessageScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                replaceAttachmentFromUi(ComposeActivity.this, photo);
                            }
                        });
                    } catch (final Attachments.InvalidFormatException e) {
                        Events.bus.post(new ToastMessage(R.string.compose_attachment_invalid_format_toast, Toast.LENGTH_LONG, Gravity.CENTER));
                    } catch (final IOException e) {
                        Events.bus.post(new ToastMessage(R.string.compose_photo_error, Toast.LENGTH_SHORT, Gravity.CENTER));
                    }
                } else {
                    // A cancelled or failed capture deletes the file that takePhoto created.
                    file.delete();
                }

                // Cleared after any result, so a repeated delivery of code 6 falls into the error
                // toast branch below.
                photoFile = null;
            } else {
                // We should have a photo file by now.
                Events.bus.post(new ToastMessage(R.string.compose_photo_error, Toast.LENGTH_SHORT, Gravity.CENTER));
            }
        } else if (requestCode == 7 /* video capture */) {
            final File video = videoFile;
            if (video != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // The temporary video file is deleted only when loadVideo calls onDone, on
                    // both success and failure, because the loader reads from it until then.
                    loadVideo(Uri.fromFile(video), new Runnable() {
                        @Override
                        public void run() {
                            video.delete();
                        }
                    });
                } else {
                    video.delete();
                }

                videoFile = null;
            }
        } else if (requestCode == 8 /* pick file */) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri uri = data.getData();
                // data is read only on RESULT_OK. The MIME type is asked of the content resolver,
                // and the file is then routed exactly like a share.
                handleSharedAttachment(uri, Attachments.typeOf(getContentResolver(), uri));
            }
        } else if (requestCode == 9 /* annotate document */) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("RESULT_ATTACHMENT_EXTRA")) {
                    final Attachment annotated = Attachments.attachmentForKey(data.getIntExtra("RESULT_ATTACHMENT_EXTRA", 0));
                    // The annotation result is accepted only as an OutgoingPhotoAttachment; any
                    // other kind is ignored.
                    if (annotated != null && annotated instanceof OutgoingPhotoAttachment) {
                        mMessageScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                replaceAttachmentFromUi(ComposeActivity.this, annotated);
                            }
                        });
                    }
                }
            } else if (resultCode == 2) {
                // The other handled result code either relaunches annotation with
                // ALLOW_SOFT_FAIL_EXTRA false, when RESULT_FORCE_RETRY_EXTRA is set, or shows the
                // too-big toast.
                if (data.getBooleanExtra("RESULT_FORCE_RETRY_EXTRA", false)) {
                    final Intent intent = new Intent(this, AnnotateDocumentActivity.class);
                    intent.putExtra("URI_EXTRA", data.getData());
                    intent.putExtra("ALLOW_SOFT_FAIL_EXTRA", false);
                    startActivityForResult(intent, 9 /* annotate document */);
                } else {
                    Events.bus.post(new ToastMessage(R.string.compose_attachment_file_too_big, Toast.LENGTH_LONG, Gravity.CENTER));
                }
            }
        } else if (requestCode == 12 /* subscribe from sticker */) {
            // The remembered sticker is attached only if the subscription made the user premium;
            // otherwise nothing happens.
            if (pendingStickerName != null && App.entitlements.isPremium()) {
                mMessageScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        replaceAttachment(new OutgoingStickerAttachment(pendingStickerName));
                    }
                });
            }
        } else if (requestCode == 13 /* subscribe from attachment photo */) {
            if (App.entitlements.isPremium()) {
                takePhoto();
            }
        } else if (requestCode == 14 /* subscribe from attachment gallery */) {
            if (App.entitlements.isPremium()) {
                pickGalleryPhoto();
            }
        } else if (requestCode == 15 /* subscribe from attachment document */) {
            if (App.entitlements.isPremium()) {
                pickDocument();
            }
        } else if (requestCode == 16 /* subscribe from attachment video */) {
            if (App.entitlements.isPremium()) {
                recordVideo();
            }
        } else if (requestCode == 20 /* subscribe from nickname editing */ && App.entitlements.isPremium()) {
            // For code 20 the premium check sits in the branch condition itself. The deferred
            // nickname action lives in an activity-scoped view model and is cleared after it runs,
            // so it fires at most once.
            final NicknameEditor.PendingAction pending = new ViewModelProvider(this).get(NicknameEditor.PendingAction.class);
            final Runnable action = pending.action;
            if (action != null) {
                action.run();
                pending.action = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home arrow goes through confirmClose, the same path as back, so unsent
                // content still prompts before closing.
                confirmClose();
                return true;
            }
            case R.id.action_block: {
                final List<User> users = getBlockableUsers();
                final BlockCallback callback = new BlockCallback(this);
                // One user uses the single-user block call and two or more use the batch call. An
                // empty list does nothing, and onCreateOptionsMenu hides the item in that case.
                if (users.size() == 1) {
                    SoundResolver.blockUser(users.get(0), this, callback);
                } else if (users.size() >= 2) {
                    SoundResolver.blockUsers(users, this, callback);
                }
                return true;
            }
            case R.id.action_nickname: {
                final NicknameEditor editor = new NicknameEditor();
                editor.host = this;
                editor.activity = this;
                final List<User> users = getNicknameTargets();
                if (users.size() == 1) {
                    final User user = users.get(0);
                    final NicknameInfo nicknameInfo = Nicknames.INSTANCE.forUser(user);
                    editor.show(new NicknameEditor.Target(user.getDisplayName(), user.userId, nicknameInfo));
                } else if (users.size() >= 2) {
                    // Lists.transform returns a lazy view. toArray materialises the names once,
                    // and NicknamePickListener maps the tapped index back into users.
                    final List<String> names = Lists.transform(users, new NicknameFunction(editor));

                    final AlertDialog.Builder builder = new AlertDialog.Builder(editor.activity);
                    {
                        builder.setTitle(R.string.nickname_pick_user_prompt);
                        builder.setItems(names.toArray(new String[names.size()]), new NicknamePickListener(editor, users));
                    }
                    final Dialog dialog = builder.show();
                    dialog.setCanceledOnTouchOutside(true);
                }
                return true;
            }
            case R.id.action_preview: {
                final String message = getMessageText();
                // Preview opens only when the trimmed text is non-empty or an attachment exists.
                // The attachment is passed as a key from Attachments, not as the object.
                if (!Strings.isNullOrEmpty(message) || attachment != null) {
                    final Intent intent = new Intent(this, PreviewMessageActivity.class);
                    intent.putExtra("MESSAGE_EXTRA", message);
                    if (attachment != null) {
                        intent.putExtra("ATTACHMENT_EXTRA", Attachments.keyOf(attachment));
                    }
                    startActivity(intent);
                }
                return true;
            }
            case R.id.action_view_safety_code: {
                showSafetyCodes(getRecipientUsers());
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Each item's visibility is derived from the current state. refreshState calls
        // invalidateOptionsMenu, so this reruns after every change. Preview follows the send
        // button's enabled state.
        final boolean canSend = mSendButton.isEnabled();
        final boolean canViewSafetyCode = !getRecipientUsers().isEmpty();
        final boolean canBlock = !getBlockableUsers().isEmpty();

        final List<User> nicknameTargets = getNicknameTargets();
        final boolean canEditNickname = NicknameEditor.canEdit(this) && !nicknameTargets.isEmpty();
        // If any target already has a non-empty nickname, the item reads as "edit"; otherwise it
        // reads as "create".
        final boolean anyHasNickname = Iterables.any(nicknameTargets, new Predicate<User>() {
            @Override
            public boolean apply(final User user) {
                final NicknameInfo nicknameInfo = Nicknames.INSTANCE.forUser(user);
                return !TextUtils.isEmpty(nicknameInfo.nickname);
            }
        });
        final int nicknameTitle = anyHasNickname ? R.string.nickname_edit_action : R.string.nickname_create_action;

        getMenuInflater().inflate(R.menu.compose_activity_actions, menu);
        menu.findItem(R.id.action_preview).setVisible(canSend);
        menu.findItem(R.id.action_nickname).setVisible(canEditNickname).setTitle(nicknameTitle);
        menu.findItem(R.id.action_view_safety_code).setVisible(canViewSafetyCode);
        menu.findItem(R.id.action_block).setVisible(canBlock);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a logged in session there is nothing to compose.
        if (App.session == null) {
            Events.bus.post(new ToastMessage(R.string.compose_must_login, Toast.LENGTH_LONG, null));
            finish();
        }

        // Recomputed so a subscription bought elsewhere unlocks the sticker popup without
        // recreating the activity.
        final boolean allowStickers = App.entitlements.isPremium() || SoundResolver.isAttachmentPlan() && SoundResolver.freeAttachmentsRemaining() > 0;
        stickerPopup.setAllowed(allowStickers);

        updateAttachmentRemaining();
        refreshState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final boolean clearMessage = getIntent().getBooleanExtra("CLEAR_LAST_SENT_MESSAGE_ON_DISMISS_EXTRA", false);

        // The thread is deleted only when all three hold: the activity is really finishing and not
        // being recreated, the intent asked for it, and no send happened. A missing thread id or
        // an unknown thread ends quietly.
        if (isFinishing() && clearMessage && !messageSent) {
            final String threadId = getIntent().getStringExtra("THREAD_ID_EXTRA");
            if (threadId == null) {
                return;
            }

            final Thread thread = ThreadSender.INSTANCE.findThread(threadId);
            if (thread == null) {
                return;
            }

            ThreadSender.INSTANCE.deleteThread(thread);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is released only when finishing, so a configuration change does not release it
        // here.
        if (isFinishing()) {
            AudioPlayback.instance.release();
        }
    }

    public final void showSafetyCodes(final List<User> users) {
        // One user opens that user's keys screen directly. Two or more users get a chooser of
        // short names, where the tapped index maps back into users. An empty list does nothing.
        if (users.size() == 1) {
            startActivity(UserKeysActivity.intentFor(this, users.get(0)));
        } else if (users.size() >= 2) {
            final List<String> names = Lists.transform(users, new Function() {
                @Override
                public Object apply(final Object item) {
                    final User user = (User) item;
                    final NicknameInfo nicknameInfo = Nicknames.INSTANCE.forUser(user);
                    return nicknameInfo.shortName();
                }
            });

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            {
                builder.setTitle(R.string.safety_code_view);
                builder.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        openUserKeysFrom(ComposeActivity.this, users.get(which));
                    }
                });
            }
            final Dialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public final void refreshState() {
        final List<UserOrGroup> recipients = getRecipients();
        // Send needs at least one deduplicated recipient and some content. The isEnabled checks
        // skip setSendEnabled when the state is already right, avoiding a tint reset on every
        // refresh.
        if (recipients.size() > 0 && hasContent()) {
            if (!mSendButton.isEnabled()) {
                setSendEnabled(true);
                mSendButton.setClickable(true);
            }
        } else {
            if (mSendButton.isEnabled()) {
                setSendEnabled(false);
                mSendButton.setClickable(false);
            }
        }

        invalidateOptionsMenu();

        if (!recipients.isEmpty()) {
            // Locks on the activity, as the synchronized showContactPicker does, so the picker
            // cannot be added and removed at the same moment.
            synchronized (this) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                mComposeLayout.setVisibility(View.VISIBLE);

                if (contactPickerFragment != null) {
                    final FragmentOps fragmentOps = new FragmentOpsImpl(getSupportFragmentManager());
                    fragmentOps.remove(contactPickerFragment);
                    // commitNow removes the picker synchronously, before focus moves. Since
                    // recipients is non-empty here, focus normally goes to the message text.
                    fragmentOps.commitNow();
                    contactPickerFragment = null;

                    if (getRecipients().isEmpty()) {
                        mRecipientText.requestFocus();
                    } else {
                        mMessageText.requestFocus();
                    }
                }
            }
        } else {
            // With no recipients, the picker is shown; showContactPicker returns early if one is
            // already attached.
            showContactPicker();
        }

        final List<User> warnUsers = new ArrayList<User>();
        final List<User> errorUsers = new ArrayList<User>();
        if (SafetyCodes.INSTANCE.isEnabled()) {
            // Only User recipients are checked; groups are skipped. A missing local code skips the
            // user. Missing installations or a missing remote code put the user on the error list.
            // A mismatch between the local and remote codes puts the user on the warning list.
            for (final User user : Iterables.filter(recipients, User.class)) {
                final String systemCode = SafetyCodes.INSTANCE.codeFor(user.userId);
                if (systemCode == null) {
                    continue; // Can't compute safety code, so don't bother.
                }

                final Set<Installation> installations = Friends.get().installationsOf(user);
                if (installations == null || installations.isEmpty()) {
                    errorUsers.add(user);
                    continue;
                }

                final String remoteCode = SoundResolver.safetyCodeFor(installations, user.userId);
                if (remoteCode == null) {
                    errorUsers.add(user);
                    continue;
                }

                if (!systemCode.equals(remoteCode)) {
                    warnUsers.add(user);
                }
            }
        }

        // Errors outrank warnings. The "unable to compute" text has no click action. Warning text
        // names users only when there is more than one recipient; a single recipient gets the
        // generic message.
        if (warnUsers.isEmpty() && errorUsers.isEmpty()) {
            mSafetyCodeChangedBar.setVisibility(View.GONE);
            mSafetyCodeChangedBar.setOnClickListener(null);
        } else if (!errorUsers.isEmpty()) {
            mSafetyCodeChangedBar.setVisibility(View.VISIBLE);
            mSafetyCodeChangedBar.setText(R.string.safety_code_unable_compute);
            mSafetyCodeChangedBar.setOnClickListener(null);
        } else {
            mSafetyCodeChangedBar.setVisibility(View.VISIBLE);
            if (recipients.size() <= 1) {
                mSafetyCodeChangedBar.setText(R.string.safety_code_changed);
            } else {
                final String namesText = SoundResolver.joinNames(Nicknames.INSTANCE.namesOf(warnUsers), NameStyle.PreferShortNames);
                mSafetyCodeChangedBar.setText(getString(R.string.safety_code_changed_names, namesText));
            }
            mSafetyCodeChangedBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Tapping uses full names, where the bar uses short names, and offers a button
                    // that opens the safety codes of just the warned users.
                    final String namesText = SoundResolver.joinNames(Nicknames.INSTANCE.namesOf(warnUsers), NameStyle.PreferFullNames);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ComposeActivity.this);
                    {
                        builder.setTitle(getString(R.string.safety_code_changed_names, namesText));
                        builder.setMessage(R.string.safety_code_may_change);
                        builder.setNeutralButton(R.string.safety_code_view, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                showSafetyCodesFrom(ComposeActivity.this, warnUsers);
                            }
                        });
                        builder.setPositiveButton(android.R.string.ok, null);
                    }
                    final Dialog dialog = builder.show();
                    dialog.setCanceledOnTouchOutside(true);
                }
            });
        }

        // The context bar is only offered for an existing thread once the recipient field is hidden.
        Thread partialGroupThread = null;
        // A thread id counts only in title mode, when the recipient field is hidden. The bar then
        // needs a thread with non-null send state from ThreadSender.
        final String threadId = mRecipientText.getVisibility() == View.GONE ? getIntent().getStringExtra("THREAD_ID_EXTRA") : null;
        if (threadId != null) {
            final Thread thread = ThreadSender.INSTANCE.findThread(threadId);
            if (thread != null && ThreadSender.INSTANCE.threadSendState(thread) != null) {
                partialGroupThread = thread;
            }
        }

        // The two bars never show together; a visible safety-code bar suppresses the context bar.
        if (partialGroupThread != null && mSafetyCodeChangedBar.getVisibility() != View.VISIBLE) {
            final Thread thread = partialGroupThread;
            mConversationContextBar.setVisibility(View.VISIBLE);
            mConversationContextBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final ContextSheetDialogFragment fragment = new ContextSheetDialogFragment();

                    final Bundle args = new Bundle();
                    args.putString("THREAD_ID_EXTRA", thread.getId());
                    fragment.setArguments(args);

                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                }
            });
        } else {
            mConversationContextBar.setVisibility(View.GONE);
            mConversationContextBar.setOnClickListener(null);
        }

        // Quick replies are only offered while nothing has been typed or attached.
        final boolean showQuickReply = getIntent().getBooleanExtra("SHOW_QUICK_REPLY_EXTRA", false) && !getRecipients().isEmpty() && !hasContent();
        // Needs the intent flag, at least one recipient and no content. Typing or attaching
        // therefore hides the quick replies on the next refresh, and clearing everything shows
        // them again.
        quickReplyButtons.setVisibility(showQuickReply ? View.VISIBLE : View.GONE);

        // Enlarge and center a last line that consists of only a few emoji.
        final Editable editable = mMessageText.getText();
        // Old size and alignment spans are removed on every refresh, so a line that stops
        // qualifying goes back to normal size.
        if (editable instanceof SpannableStringBuilder) {
            final SpannableStringBuilder spannable = (SpannableStringBuilder) editable;

            final String raw = mMessageText.getText().toString();
            final String message = Emojis.Normalizer.instance.normalize(raw);

            final int largeTextSize = getResources().getDimensionPixelSize(R.dimen.text_size_jumbo_emoji);

            // Clear older styles.
            for (final AbsoluteSizeSpan span : spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class)) {
                spannable.removeSpan(span);
            }
            for (final AlignmentSpan.Standard span : spannable.getSpans(0, spannable.length(), AlignmentSpan.Standard.class)) {
                spannable.removeSpan(span);
            }

            // Ignore all but the last line.
            String lastLine = message;
            // Empty text or any attachment skips the sizing. Otherwise only the text after the
            // last newline is counted. For example, "hi" followed by a newline and two emoji gives
            // a count of 2, which is within 1 to 4, so that line is enlarged and centered; five
            // emoji would stay normal.
            if (!lastLine.isEmpty() && attachment == null) {
                int lastIndex = message.lastIndexOf("\n");
                if (lastIndex >= 0 && lastIndex < lastLine.length()) {
                    lastLine = lastLine.substring(lastIndex + 1);
                }

                int emojiCount = EmojiCounter.count(Emojis.Normalizer.instance.normalize(lastLine));

                if (emojiCount >= 1 && emojiCount <= 4) {
                    // The span position is found in the raw text by searching for the last line,
                    // so the span covers the visible characters.
                    int lastLineIndex = raw.lastIndexOf(lastLine);

                    spannable.setSpan(new AbsoluteSizeSpan(largeTextSize), lastLineIndex, lastLineIndex + lastLine.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), lastLineIndex, lastLineIndex + lastLine.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    @Override
    public void onQuickReply(final String message) {
        // A quick reply is sent only while the trimmed field is empty and the activity is not
        // finishing. It goes through with a null params future, so no attachment is included.
        if (getMessageText().isEmpty() && !isFinishing()) {
            final Thread thread = getOrCreateThread();
            final ThreadMessage threadMessage = new ThreadMessage(message);
            sendThreadMessage(thread, threadMessage, null);
            Events.bus.post(new Events.MessageSent(message));
        }
    }

    public final void sendMessage() {
        final Thread thread = getOrCreateThread();
        final String messageText = getMessageText();
        final ThreadMessage threadMessage = new ThreadMessage(messageText);

        // Reuses a future that already exists, which replaceAttachment keeps matched to the
        // current attachment. Otherwise a future is built and the attachment is added to it if
        // there is one.
        if (sendFuture == null) {
            sendFuture = ThreadSender.INSTANCE.newParams();
            if (attachment != null) {
                sendFuture = ThreadSender.INSTANCE.withAttachment(sendFuture, attachment);
            }
        }

        // An unpaid user's attachment counts against the month's free ones.
        if (thread != null && attachment != null && !App.entitlements.isPremium()) {
            SoundResolver.trackAttachmentUse(this);
        }

        sendThreadMessage(thread, threadMessage, sendFuture);
    }

    public final boolean hasContent() {
        // Uses the trimmed text, so whitespace-only input counts as empty.
        final int messageTextLength = getMessageText().length();
        return messageTextLength > 0 || attachment != null;
    }

    public final void sendThreadMessage(final Thread thread, final ThreadMessage threadMessage, final ListenableFuture<ThreadSender.SendParams> sendFuture) {
        // A null thread, meaning there are no recipients, returns before anything is disabled, so
        // the screen stays usable.
        if (thread == null) {
            return;
        }

        // Both send paths are disabled before calling ThreadSender, to block a second tap from
        // sending twice.
        quickReplyButtons.setClickable(false);
        setSendEnabled(false);

        ThreadSender.INSTANCE.send(this, thread, threadMessage, sendFuture, null);

        if (!PrefsStore.getBoolean("isFirstMessageSent", false)) {
            PrefsStore.putBoolean("isFirstMessageSent", true);
        }

        // Finishing happens either at once or from the interstitial's callback. messageSent is set
        // first in both cases so onDestroy keeps the thread.
        Interstitials.prepare();
        if (Interstitials.shouldShow(true)) {
            Interstitials.show(ComposeActivity.this, () -> {
                messageSent = true;
                finish();
                return null;
            });
        } else {
            messageSent = true;
            finish();
        }
    }

    public void confirmClose() {
        // Checks run in this order: ignore if already finishing, close an open video player,
        // finish straight away if there is no trimmed text and no attachment, and otherwise ask.
        // In the dialog, "continue" only dismisses it, while "delete" finishes without sending.
        if (isFinishing()) {
            return;
        }

        // Try dismissing the video player first (if active).
        if (dismissVideoPlayer()) {
            return;
        }

        if (Strings.isNullOrEmpty(getMessageText()) && attachment == null) {
            finish();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        {
            builder.setTitle(R.string.compose_close_warning_title);
            builder.setMessage(R.string.compose_close_warning_message);
            builder.setPositiveButton(R.string.compose_action_continue_typing, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.compose_action_delete_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            });
        }

        final Dialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onBackPressed() {
        confirmClose();
    }

    public final String getMessageText() {
        final Editable editable = mMessageText.getText();
        return editable.toString().trim();
    }

    public final void handleSharedAttachment(final Uri uri, final String type) {
        // A null URI, such as a SEND intent with no stream, is ignored.
        if (uri == null) {
            return;
        }

        try {
            // Images are loaded now and shown via a post, videos load asynchronously in loadVideo,
            // and documents go to annotation with soft failure allowed. Any other type throws
            // InvalidFormatException so it shares the invalid-format toast.
            if (Attachments.isImageMime(type)) {
                final OutgoingPhotoAttachment photo = Attachments.loadFromUri(getContentResolver(), uri);
                mMessageScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        replaceAttachmentFromUi(ComposeActivity.this, photo);
                    }
                });
            } else if (Attachments.isVideoMime(type)) {
                loadVideo(uri, null);
            } else {
                if (!Attachments.isDocumentMime(type)) {
                    throw new Attachments.InvalidFormatException();
                }
                final Intent intent = new Intent(this, AnnotateDocumentActivity.class);
                intent.putExtra("URI_EXTRA", uri);
                intent.putExtra("ALLOW_SOFT_FAIL_EXTRA", true);
                startActivityForResult(intent, 9 /* annotate document */);
            }
        } catch (final Attachments.InvalidFormatException e) {
            Events.bus.post(new ToastMessage(R.string.compose_attachment_invalid_format_toast, Toast.LENGTH_LONG, Gravity.CENTER));
        } catch (final IOException e) {
            Events.bus.post(new ToastMessage(R.string.compose_attachment_load_error, Toast.LENGTH_LONG, Gravity.CENTER));
        }
    }

    @Override
    public Events.Subscriber getEventSubscriber() {
        // The handlers forward into the activity. Installation and last-sent updates rerun
        // refreshState, a picked contact is added as a recipient, and contact updates are ignored.
        return new Events.Subscriber() {
            @Subscribe
            public void contactPicked(final Events.ContactPicked event) {
                if (event != null) {
                    final UserOrGroupOrContact contact = event.contact;
                    if (contact != null) {
                        addRecipientFrom(ComposeActivity.this, contact);
                    }
                }
            }

            @Subscribe
            public void installationsUpdated(final Events.InstallationsUpdated event) {
                refreshStateFrom(ComposeActivity.this);
            }

            @Subscribe
            public void lastSentMessagesUpdated(final Events.LastSentUpdated event) {
                refreshStateFrom(ComposeActivity.this);
            }

            @Subscribe
            public void nicknameUpdated(final Events.NicknameUpdated event) {
                // Iterables.find with a null default returns null when no User recipient has that
                // userId, so nickname changes for other people do nothing here.
                final UserOrGroup recipient = Iterables.find(recipientsOf(ComposeActivity.this), new Predicate<UserOrGroup>() {
                    @Override
                    public boolean apply(final UserOrGroup candidate) {
                        return candidate instanceof User && candidate.getUser().userId.equals(event.userId);
                    }
                }, null);
                if (recipient != null) {
                    refreshState();
                    mRecipientText.replaceRecipient(recipient, recipient);

                    // Apply changes to the title bar if we're not prompting for new recipients.
                    if (mRecipientText.getVisibility() == View.GONE) {
                        updateTitle();
                    }
                }
            }

            @Subscribe
            public void contactsUpdated(final Events.ContactsUpdated event) {
            }
        };
    }

    public final synchronized void showContactPicker() {
        // The keyboard is hidden even when the picker is already attached.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (contactPickerFragment != null) { // Already added!
            return;
        }

        contactPickerFragment = new ContactPickerFragment();
        final FragmentOps fragmentOps = new FragmentOpsImpl(getSupportFragmentManager());
        // The picker replaces whatever is in compose_layout, and the message layout is hidden.
        // refreshState reverses both once a recipient exists.
        fragmentOps.replace(R.id.compose_layout, contactPickerFragment);
        fragmentOps.commit();

        mComposeLayout.setVisibility(View.GONE);
    }

    public final void updateTitle() {
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            final List<UserOrGroup> recipients = getRecipients();
            final List<String> names = Nicknames.INSTANCE.namesOf(recipients);

            {
                // Show on the action bar sub-title.
                actionBar.setSubtitle(SoundResolver.formatNameList(names, NameStyle.PreferShortNames));

                // The subtitle lists every name. The title changes only with exactly one
                // recipient; for a user, a non-empty nickname display name wins over the default
                // title.
                if (recipients.size() == 1) {
                    final UserOrGroup recipient = recipients.get(0);
                    if (recipient instanceof User) {
                        final User user = recipient.getUser();
                        final NicknameInfo nicknameInfo = Nicknames.INSTANCE.forUser(user);
                        final String nicknameDisplayName = nicknameInfo.displayName();
                        if (!TextUtils.isEmpty(nicknameDisplayName)) {
                            actionBar.setTitle(nicknameDisplayName);
                        } else {
                            actionBar.setTitle(Titles.instance.forUser(user));
                        }
                    } else if (recipient instanceof Group) {
                        final Group group = recipient.asGroup();
                        actionBar.setTitle(Titles.instance.forGroup(group, getResources()));
                    }
                }
            }

            {
                // Show in the recents overview.
                final String namesText = SoundResolver.joinNames(names, NameStyle.PreferShortNames);
                // The recents entry is labelled with the joined short names and the theme's task
                // color, falling back to the orange task header color.
                final ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(namesText, null, AppUtils.themeColorOr(this, R.attr.taskHeaderBackgroundColor, getColor(R.color.task_header_background_color_orange)));
                setTaskDescription(description);
            }
        }

        // Runs even without an action bar. This hidden state is what onSaveInstanceState,
        // refreshState and the nickname handler read as title mode.
        mRecipientText.setVisibility(View.GONE);
    }

    public final void loadVideo(final Uri uri, final Runnable onDone) {
        // The progress dialog is dismissed on both outcomes. The callback uses directExecutor, so
        // it runs on the thread that completes the future, and the attachment swap is therefore
        // sent to the UI thread through AttachmentRunnable.
        final Dialog progress = ProgressDialogHelper.create(this, null);
        final ListenableFuture loadResult = Attachments.loadVideo(this, uri, false);
        final FutureCallback callback = new FutureCallback() {
            @Override
            public void onSuccess(final Object result) {
                final Attachment value = (Attachment) result;
                progress.dismiss();
                runOnUiThread(new AttachmentRunnable(ComposeActivity.this, value));
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onFailure(final Throwable t) {
                progress.dismiss();

                final Subscription.Limits limits = Plans.plan.limits;

                if (t instanceof Attachments.DurationException) {
                    // The toast shows the video's duration next to the plan limit, both formatted
                    // by formatDuration.
                    final String durationRequested = SoundResolver.formatDuration(null, ((Attachments.DurationException) t).duration);
                    final String durationAllowed = SoundResolver.formatDuration(null, limits.durationLimit);
                    final String message = getString(R.string.compose_attachment_video_error_duration, durationRequested, durationAllowed);
                    Events.bus.post(new ToastMessage(message, Toast.LENGTH_LONG, Gravity.CENTER));
                } else if (t instanceof Attachments.FileSizeException) {
                    final String sizeAllowed = Formatter.formatShortFileSize(ComposeActivity.this, limits.maxSizeBytes());
                    final long size = ((Attachments.FileSizeException) t).size;

                    // Bump the shown size until it no longer formats the same as the limit.
                    int i = 0;
                    // Two sizes can round to the same short text, so the shown size is bumped by
                    // 100,000 bytes per try until it differs from the limit. The loop makes at
                    // most 20 tries (a bump of 0 to 1,900,000 bytes); if the texts still match,
                    // the last formatted value is shown.
                    String sizeRequested;
                    do {
                        sizeRequested = Formatter.formatShortFileSize(ComposeActivity.this, i * 100000L + size);
                    } while (++i < 20 && sizeAllowed.equals(sizeRequested));

                    final String message = getString(R.string.compose_attachment_video_error_file_size, sizeRequested, sizeAllowed);
                    Events.bus.post(new ToastMessage(message, Toast.LENGTH_LONG, Gravity.CENTER));
                } else {
                    // Any failure other than duration or size is sent to ErrorReporter and gets a
                    // generic toast.
                    ErrorReporter.report(t);
                    Events.bus.post(new ToastMessage(R.string.compose_attachment_video_error, Toast.LENGTH_LONG, Gravity.CENTER));
                }

                if (onDone != null) {
                    onDone.run();
                }
            }
        };
        Futures.addCallback(loadResult, callback, MoreExecutors.directExecutor());
    }

    public final boolean hasDocumentPicker() {
        final Intent documentSelectionIntent = createAttachmentPickerIntent();
        // Probes with the same intent that pickDocument launches, so the document button appears
        // only when that chooser has a target.
        return documentSelectionIntent.resolveActivity(this.getPackageManager()) != null;
    }

    public final void addRecipient(final UserOrGroup recipient) {
        if (recipient instanceof User) {
            // A user is added only with a non-null userId and only if the field does not already
            // hold them. refreshState then runs only when something was added.
            if (recipient.getUser().userId != null && mRecipientText.addIfNew(recipient)) {
                refreshState();
            }
        } else if (recipient instanceof Contact) {
            final Contact contact = (Contact) recipient;

            // A contact is not a user yet. After a destination is picked, the server's add-friend
            // call turns it into a User, which is then added the same way as a direct user. Only
            // email and phone destinations go on; any other kind ends silently.
            SoundResolver.pickDestination(this, contact, new DestinationPicker() {
                @Override
                public void onDestinationPicked(final UserDestination destination) {
                    final String email;
                    final String phone;
                    if (destination instanceof UserEmail) {
                        email = destination.value();
                        phone = null;
                    } else if (destination instanceof UserPhone) {
                        phone = destination.value();
                        email = null;
                    } else {
                        return;
                    }

                    final Dialog dialog = ProgressDialogHelper.create(ComposeActivity.this, null);

                    Friends.get().addFriend(null, email, phone, new ServerCallback() {
                        @Override
                        public void onSuccess(final Object result) {
                            final User user = (User) result;
                            dialog.dismiss();

                            if (user.userId != null && mRecipientText.addIfNew(user)) {
                                refreshState();
                            }
                        }

                        @Override
                        public void onFailure(final ApiCallError error) {
                            dialog.dismiss();

                            // A 404 shows FriendErrors for that contact and address. A connection
                            // error shows a network dialog unless the activity is finishing. Other
                            // failures only close the progress dialog.
                            if (Api.responseHasStatusCode(error, 404)) {
                                FriendErrors.showError(ComposeActivity.this, contact, AppUtils.addFriendAddress(email, phone));
                            } else if (error != null && error.isConnectionError() && !isFinishing()) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(ComposeActivity.this);
                                builder.setTitle(R.string.share_add_friend_failure);
                                builder.setMessage(R.string.error_network);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            }
                        }
                    });
                }
            });
        } else if (recipient instanceof Group) {
            if (mRecipientText.addIfNew(recipient)) {
                refreshState();
            }
        }
    }

    public final void prefill(final List<UserOrGroup> recipients, final String message) {
        // A null or empty message leaves the field as it was.
        if (!Strings.isNullOrEmpty(message)) {
            mMessageText.setText(message);
        }
        if (recipients == null || recipients.isEmpty()) {
            showContactPicker();
        } else {
            for (final UserOrGroup recipient : recipients) {
                addRecipient(recipient);
            }

            // Focus on the message text if we were able to prefill any of the recipients.
            if (!getRecipients().isEmpty()) {
                mMessageText.requestFocus();
            }
        }
    }

    public final List<User> getRecipientUsers() {
        final List<UserOrGroup> recipients = getRecipients();
        // Only User recipients are kept; groups are dropped. The result is a new mutable list each
        // call.
        return Lists.newArrayList(Iterables.filter(recipients, User.class));
    }

    public final List<User> getBlockableUsers() {
        // Blocking is offered only when composing into an existing thread. Then it is the User
        // recipients that Friends reports as friends.
        if (getIntent().getStringExtra("THREAD_ID_EXTRA") == null) {
            return ImmutableList.of();
        }

        final List<UserOrGroup> recipients = getRecipients();
        final Iterable<User> users = Iterables.filter(recipients, User.class);
        return Lists.newArrayList(Iterables.filter(users, new Predicate<User>() {
            @Override
            public boolean apply(final User user) {
                return Friends.get().isFriend(user);
            }
        }));
    }

    public final List<User> getNicknameTargets() {
        final List<UserOrGroup> recipients = getRecipients();
        return Lists.newArrayList(Iterables.filter(recipients, User.class));
    }

    public final void setSendEnabled(final boolean enabled) {
        // The enabled state uses the theme accent as the button tint, and the disabled state uses
        // a separate color state list.
        mSendButton.setEnabled(enabled);
        mSendButton.setClickable(enabled);
        if (enabled) {
            final int color = AppUtils.themeColor(mSendButton, R.attr.colorAccent);
            mSendButton.setBackgroundTintList(ColorStateList.valueOf(color));
        } else {
            mSendButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.btn_send_disabled_background_color));
        }
    }

    public final Thread getOrCreateThread() {
        final User currentUser = App.getInstance().getCurrentUser();
        // Requires a signed-in user and throws otherwise. The participant set starts with that
        // user, so even a one-recipient thread has two participants.
        Preconditions.checkNotNull(currentUser);
        final Set<ThreadParticipant> participants = Sets.newHashSet(currentUser.toParticipant());

        final Set<Group> groups = new HashSet<Group>();
        final List<UserOrGroup> recipients = getRecipients();
        // No recipients means no thread. sendThreadMessage and replaceAttachment both treat null
        // as "cannot send yet".
        if (recipients.isEmpty()) {
            return null;
        }
        for (final UserOrGroup recipient : recipients) {
            if (recipient instanceof User) {
                participants.add(recipient.getUser().toParticipant());
            } else if (recipient instanceof Group) {
                groups.add(recipient.asGroup());
            }
        }

        // Lookup order: the intent's thread id, then findOrCreate on the participants and groups,
        // then a new Thread built from the same sets.
        final String threadId = getIntent().getStringExtra("THREAD_ID_EXTRA");
        Thread thread = null;
        if (threadId != null) {
            thread = ThreadSender.INSTANCE.findThread(threadId);
        }

        if (thread == null) {
            thread = ThreadSender.INSTANCE.findOrCreate(participants, groups);
        }
        if (thread == null) {
            thread = new Thread(participants, groups);
        }
        return thread;
    }

    public final List<UserOrGroup> getRecipients() {
        final Set<Long> userIds = new HashSet<Long>();
        final Set<Object> groupIds = new HashSet<Object>();

        final List<UserOrGroup> objects = new ArrayList<UserOrGroup>();
        // Deduplicates while keeping the field's order: users by userId, skipping users whose id
        // is null, and groups by id. For example, tokens A(1), B(2), A(1) and group G give A, B,
        // G.
        for (final UserOrGroup recipient : mRecipientText.getRecipients()) {
            if (recipient instanceof User) {
                final User user = recipient.getUser();
                final Long userId = user.userId;
                if (userId != null && userIds.add(userId)) {
                    objects.add(user);
                }
            } else if (recipient instanceof Group) {
                final Group group = recipient.asGroup();
                if (groupIds.add(group.id)) {
                    objects.add(group);
                }
            }
        }
        return objects;
    }

    public final void showAttachment(final Attachment attachment) {
        // Ensure horizontal alignment is restored.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Everything is reset to the empty state first, so switching between attachment kinds
        // never leaves an old preview, padding or centering behind. A null attachment stops after
        // the reset.
        layoutParams.gravity = Gravity.START;
        mAttachmentCardWrapper.setLayoutParams(layoutParams);

        mImageAttachmentImageView.setImageBitmap(null);
        mImageAttachmentImageView.setImageDrawable(null);
        mImageAttachmentImageView.setPadding(0, 0, 0, 0);

        mAttachmentCard.setVisibility(View.GONE);
        mAudioAttachmentPreview.setVisibility(View.GONE);
        mImageAttachmentPreview.setVisibility(View.GONE);
        mImageAttachmentTextView.setVisibility(View.GONE);

        this.attachment = attachment;
        if (attachment != null) {
            if (attachment instanceof OutgoingStickerAttachment) {
                final OutgoingStickerAttachment sticker = (OutgoingStickerAttachment) attachment;

                // Center stickers.
                final LinearLayout.LayoutParams stickerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Stickers are centered and padded; the other kinds keep the start alignment and
                // zero padding set above.
                stickerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                mAttachmentCardWrapper.setLayoutParams(stickerLayoutParams);

                mImageAttachmentPreview.setVisibility(View.VISIBLE);
                mImageAttachmentImageView.setImageBitmap(Attachments.stickerBitmap(this, sticker.getData()));

                final int padding = getResources().getDimensionPixelSize(R.dimen.default_margin);
                mImageAttachmentImageView.setPadding(padding, padding, padding, padding);

                mAttachmentDeleteButton.setContentDescription(getString(R.string.compose_delete_sticker));
            } else if (attachment instanceof OutgoingPhotoAttachment) {
                final OutgoingPhotoAttachment photo = (OutgoingPhotoAttachment) attachment;
                showImagePreview(photo.bitmap);

                final Attachment.Type type = photo.type;
                if (type == Attachment.Type.PHOTO) {
                    mAttachmentDeleteButton.setContentDescription(getString(R.string.compose_delete_photo));
                } else if (type == Attachment.Type.DOCUMENT) {
                    mAttachmentDeleteButton.setContentDescription(getString(R.string.compose_delete_document));
                }
            } else if (attachment instanceof VideoAttachment) {
                final VideoAttachment videoAttachment = (VideoAttachment) attachment;
                showImagePreview(videoAttachment.thumbnail);
                mAttachmentDeleteButton.setContentDescription(getString(R.string.compose_delete_video));
                mImageAttachmentTextView.setText(SoundResolver.formatDuration(null, videoAttachment.durationMs));
                mImageAttachmentTextView.setVisibility(View.VISIBLE);
            } else if (attachment instanceof AudioAttachment) {
                final AudioAttachment audioAttachment = (AudioAttachment) attachment;
                mAudioAttachmentPreview.setVisibility(View.VISIBLE);
                mAudioAttachmentPreview.setIsComposeMode(true);

                // If this recording is already playing, playback stops before the preview is
                // reset.
                if (AudioPlayback.instance.isPlayingFor(audioAttachment)) {
                    AudioPlayback.instance.stop();
                }
                mAudioAttachmentPreview.reset();
                mAudioAttachmentPreview.setAttachment(audioAttachment);

                mAttachmentDeleteButton.setContentDescription(getString(R.string.compose_delete_recording));
            }
            // The card is shown only for a non-null attachment. updateAttachmentRemaining and
            // refreshState then run in every case, so the buttons and send state follow.
            mAttachmentCard.setVisibility(View.VISIBLE);
        }

        updateAttachmentRemaining();
        refreshState();
    }

    public final void showImagePreview(Bitmap bitmap) {
        // Show the scaled-down bitmap.
        int scrollWidth = mMessageScrollView.getWidth();
        // Before layout the scroll view can report 0, so the screen width stands in.
        if (scrollWidth <= 0) {
            scrollWidth = getResources().getDisplayMetrics().widthPixels;
        }

        // Bitmaps wider than half the available width are scaled to exactly half, after the height
        // is first cropped to four thirds of the width. For example, width 1080 and a 2000 x 3000
        // bitmap give a ratio of 0.27, a crop height of 2666, and about 540 x 720 on screen.
        // Narrower bitmaps are shown unchanged.
        if (bitmap.getWidth() > scrollWidth / 2) {
            float ratio = (float) scrollWidth / bitmap.getWidth() / 2.0F;
            final Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            // Limit the height to a 4:3 ratio of the width.
            int width = bitmap.getWidth();
            int height = Math.min(bitmap.getHeight(), width * 4 / 3);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        }

        mImageAttachmentPreview.setVisibility(View.VISIBLE);
        mImageAttachmentImageView.setImageBitmap(bitmap);
    }

    public final void replaceAttachment(final Attachment attachment) {
        final Future future = sendFuture;
        // Only an existing params future is cancelled and rebuilt around the new attachment, or
        // around none for null. Without one, sendMessage builds a future at send time from the
        // attachment field.
        if (future != null) {
            future.cancel(true);
            if (getOrCreateThread() != null) {
                sendFuture = ThreadSender.INSTANCE.newParams();
                sendFuture = ThreadSender.INSTANCE.withAttachment(sendFuture, attachment);
            }
        }
        showAttachment(attachment);
    }

    public final void updateAttachmentRemaining() {
        // With no attachment, the button row shows and the counter hides. With an attachment, the
        // row hides. The counter appears only for non-premium attachment-plan users with at least
        // one free attachment left; for example, 3 picks the plural string with 3.
        mComposeAttachmentActionsView.setVisibility(View.VISIBLE);
        attachmentRemainingContainer.setVisibility(View.GONE);
        if (attachment != null) {
            final int remaining = SoundResolver.freeAttachmentsRemaining();
            if (!App.entitlements.isPremium() && SoundResolver.isAttachmentPlan() && remaining > 0) {
                attachmentRemainingText.setText(getResources().getQuantityString(R.plurals.plus_monthly_free_attachments_remaining, remaining, remaining));
                attachmentRemainingContainer.setVisibility(View.VISIBLE);
                SoundResolver.animateTextIn(attachmentRemainingText);
            }
            mComposeAttachmentActionsView.setVisibility(View.GONE);
        }
    }

    public void takePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens without a camera app. The output file is created and remembered before
        // launch, because onActivityResult reads photoFile. From API 24, sharing a file URI with
        // another app throws, so a FileProvider URI is used there.
        if (intent.resolveActivity(getPackageManager()) != null) {
            final File file = Attachments.createPhotoFile(this);
            if (file == null) {
                Events.bus.post(new ToastMessage(R.string.compose_photo_error, Toast.LENGTH_SHORT, Gravity.CENTER));
                return;
            }
            App.suppressLockFor(App.Duration.SHORT);
            photoFile = file;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "cm.confide.android.fileprovider", file) : Uri.fromFile(file));
            // These flags let the camera app read and write the output URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Without CAMERA permission, it is requested first and the launch happens in
            // onGranted. A denial that can no longer be prompted for shows a snackbar.
            if (SoundResolver.hasPermission(Manifest.permission.CAMERA)) {
                startActivityForResult(intent, 6 /* image capture */);
            } else {
                final View root = findViewById(android.R.id.content);
                SoundResolver.requestPermissions(this, false, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(intent, 6 /* image capture */);
                    }

                    @Override
                    public void onDenied() {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ComposeActivity.this, Manifest.permission.CAMERA)) {
                            return;
                        }
                        Preconditions.checkNotNull(root);
                        SoundResolver.showSnackbar(root, R.string.permission_camera_denied);
                    }
                }, Manifest.permission.CAMERA);
            }
        }
    }

    public void pickGalleryPhoto() {
        // Shares request code 8 with pickDocument; onActivityResult routes the result by the type
        // that the content resolver reports.
        App.suppressLockFor(App.Duration.SHORT);
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        final Intent chooser = Intent.createChooser(intent, null);
        startActivityForResult(chooser, 8 /* pick file */);
    }

    public void recordVideo() {
        final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Works like takePhoto, and also passes the plan's durationLimit as EXTRA_DURATION_LIMIT
        // to the recorder.
        if (intent.resolveActivity(getPackageManager()) != null) {
            final File file = Attachments.createVideoFile(this);
            if (file == null) {
                Events.bus.post(new ToastMessage(R.string.compose_video_error, Toast.LENGTH_SHORT, Gravity.CENTER));
                return;
            }
            App.suppressLockFor(App.Duration.SHORT);
            videoFile = file;
            final Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "cm.confide.android.fileprovider", file) : Uri.fromFile(file);
            final Subscription.Limits limits = Plans.plan.limits;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limits.durationLimit);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (SoundResolver.hasPermission(Manifest.permission.CAMERA)) {
                startActivityForResult(intent, 7 /* video capture */);
            } else {
                final View root = findViewById(android.R.id.content);
                SoundResolver.requestPermissions(this, false, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivityForResult(intent, 7 /* video capture */);
                    }

                    @Override
                    public void onDenied() {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ComposeActivity.this, Manifest.permission.CAMERA)) {
                            return;
                        }
                        Preconditions.checkNotNull(root);
                        SoundResolver.showSnackbar(root, R.string.permission_camera_denied_video);
                    }
                }, Manifest.permission.CAMERA);
            }
        }
    }

    public void pickDocument() {
        // Uses a longer suppression than the camera and gallery paths before another app takes the
        // foreground.
        App.suppressLockFor(App.Duration.LONG);
        final Intent intent = Intent.createChooser(createAttachmentPickerIntent(), getResources().getString(R.string.compose_action_select_document));
        startActivityForResult(intent, 8 /* pick file */);
    }

    public final Intent createAttachmentPickerIntent() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        final List<String> mimeTypes = Lists.newArrayList("image/*", "application/pdf");
        mimeTypes.addAll(Attachments.documentMimeTypes);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[mimeTypes.size()]));
        return intent;
    }

    @Override
    public void onRecordStart() {
        // Hides the send and record buttons, which onAudioRecordingFinished restores. With no free
        // attachments left and no premium, the action row is hidden, the subscription screen opens
        // on the next loop pass, and the row is then shown again.
        mSendButton.hide();
        attachmentActions.mRecordButton.setVisibility(View.INVISIBLE);

        if (!App.entitlements.isPremium() && SoundResolver.isAttachmentPlan() && SoundResolver.freeAttachmentsRemaining() == 0) {
            mComposeAttachmentActionsView.hide();
            mComposeAttachmentActionsView.post(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = SubscribeIntents.intentFor(ComposeActivity.this, Paywall.Source.ATTACHMENT, Subscription.Entry.FEATURE);
                    intent.putExtra("INITIAL_PAGE_EXTRA", PaywallPage.UNLIMITED_ATTACHMENTS);
                    startActivity(intent);
                    mComposeAttachmentActionsView.show();
                }
            });
        }
    }

    public final List<UserOrGroup> parseRecipients(final String queries) {
        final List<UserOrGroup> recipients = new ArrayList<UserOrGroup>();
        final StringTokenizer tokenizer = new StringTokenizer(queries, ",");
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken();

            final String lookupKey = Contacts.INSTANCE.lookupId(token);
            if (lookupKey != null) {
                recipients.add(Contact.fromLookup(lookupKey));
            } else if (Patterns.EMAIL_ADDRESS.matcher(token).matches()) {
                recipients.add(Contact.fromEmail(token));
            }
        }
        return recipients;
    }

    /**
     * An inner class, so its click handlers can reach the activity's launch methods and
     * startActivityForResult.
     */
    public class AttachmentActions {
        @BindView(R.id.record_button) public ImageButton mRecordButton;
        @BindView(R.id.photo_button) public ImageButton mPhotoButton;
        @BindView(R.id.video_button) public ImageButton mVideoButton;
        @BindView(R.id.gallery_button) public ImageButton mGalleryButton;
        @BindView(R.id.document_button) public ImageButton mDocumentButton;
        @BindView(R.id.sticker_button) public ImageButton mStickerButton;

        public AttachmentActions(final SliderLinearLayout actionsView) {
            ButterKnife.bind(this, actionsView);

            // The record button becomes the slider's handle, with a threshold of .5f.
            actionsView.setSliderView(mRecordButton);
            actionsView.setThreshold(.5f);
            actionsView.setOnSlideActionListener(slideActionListener);
        }

        public final boolean shouldSubscribeForAttachments() {
            // True only for non-premium attachment-plan users whose free count is exactly zero.
            // The four attachment buttons then open the subscription screen for a result, and
            // onActivityResult retries the action if the user becomes premium.
            return !App.entitlements.isPremium() && SoundResolver.isAttachmentPlan() && SoundResolver.freeAttachmentsRemaining() == 0;
        }

        @OnClick(R.id.photo_button)
        public void actionTakePhoto() {
            if (shouldSubscribeForAttachments()) {
                final Intent intent = SubscribeIntents.intentFor(mPhotoButton.getContext(), Paywall.Source.ATTACHMENT, Subscription.Entry.FEATURE);
                intent.putExtra("INITIAL_PAGE_EXTRA", PaywallPage.UNLIMITED_ATTACHMENTS);
                ComposeActivity.this.startActivityForResult(intent, 13 /* subscribe from attachment photo */);
            } else {
                takePhoto();
            }
        }

        @OnClick(R.id.video_button)
        public void actionRecordVideo() {
            if (shouldSubscribeForAttachments()) {
                final Intent intent = SubscribeIntents.intentFor(mVideoButton.getContext(), Paywall.Source.ATTACHMENT, Subscription.Entry.FEATURE);
                intent.putExtra("INITIAL_PAGE_EXTRA", PaywallPage.UNLIMITED_ATTACHMENTS);
                ComposeActivity.this.startActivityForResult(intent, 16 /* subscribe from attachment video */);
            } else {
                recordVideo();
            }
        }

        @OnClick(R.id.gallery_button)
        public void actionPickGalleryPhoto() {
            if (shouldSubscribeForAttachments()) {
                final Intent intent = SubscribeIntents.intentFor(mGalleryButton.getContext(), Paywall.Source.ATTACHMENT, Subscription.Entry.FEATURE);
                intent.putExtra("INITIAL_PAGE_EXTRA", PaywallPage.UNLIMITED_ATTACHMENTS);
                ComposeActivity.this.startActivityForResult(intent, 14 /* subscribe from attachment gallery */);
            } else {
                pickGalleryPhoto();
            }
        }

        @OnClick(R.id.document_button)
        public void actionPickDocument() {
            if (shouldSubscribeForAttachments()) {
                final Intent intent = SubscribeIntents.intentFor(mDocumentButton.getContext(), Paywall.Source.ATTACHMENT, Subscription.Entry.FEATURE);
                intent.putExtra("INITIAL_PAGE_EXTRA", PaywallPage.UNLIMITED_ATTACHMENTS);
                ComposeActivity.this.startActivityForResult(intent, 15 /* subscribe from attachment document */);
            } else {
                pickDocument();
            }
        }

        @OnClick(R.id.sticker_button)
        public void actionSelectSticker() {
            final ComposeActivity activity = ComposeActivity.this;
            // Works as a toggle. A second tap while the popup is open just dismisses it, and the
            // dismiss listener clears the tint.
            if (activity.stickerPopup.isShowing()) {
                activity.stickerPopup.dismiss();
            } else {
                final Context context = mStickerButton.getContext();

                // Tint the sticker button while the sticker popup is open.
                mStickerButton.setColorFilter(AppUtils.themeColor(mStickerButton, R.attr.colorAccent));

                // Show the keyboard first; the receiver opens the sticker popup once it is up.
                final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The receiver is created once and reused for every later open.
                if (activity.softInputReceiver == null) {
                    activity.softInputReceiver = new StickerPopup.SoftInputResultReceiver(activity.stickerPopup);
                }
                inputMethodManager.showSoftInput(activity.mMessageText, InputMethodManager.SHOW_IMPLICIT, activity.softInputReceiver);
            }
        }
    }
}
