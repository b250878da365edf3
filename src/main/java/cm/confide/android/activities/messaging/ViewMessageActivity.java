/*
 * Shows the latest message of one thread, decrypted, with any attachment, and handles reading,
 * replying, marking read and leaving the screen. onCreate looks up the thread from the intent
 * extra and stores the thread and its latest message in static fields that every other method
 * reads. It then decrypts the text and attachment and adds a ViewMessageFragment, whose views the
 * activity later changes directly. Bus events, onResume and the fragment's Listener callbacks
 * refresh the title, the reply and next buttons and the safety-code banners. Leaving goes through
 * handleBackPress, markRead or sendReply, and the finish override reports a read message to
 * SafetyCodes.
 */
package cm.confide.android.activities.messaging;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.FragmentManager;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.UserKeysActivity;
import cm.confide.android.fragments.messaging.ViewMessageFragment;
import cm.confide.android.model.Installation;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.model.ThreadParticipant;
import cm.confide.android.model.User;
import cm.confide.android.views.contextdrawer.ContextSheetDialogFragment;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.ActionBar;
import cm.confide.android.model.Attachment;
import core.AttachmentTypes;
import cm.confide.android.model.AudioAttachment;
import app.core.BaseActivity;
import androidx.appcompat.app.AlertDialog;
import app.core.BlockCallback;
import app.core.Events;
import core.FinishAnimationCallback;
import androidx.fragment.app.FragmentTransaction;
import core.LocalFiles;
import cm.confide.android.util.Crypto;
import core.MimeTypes;
import app.core.NameStyle;
import o.NextClickListener;
import app.core.NicknameEditor;
import app.core.NicknameInfo;
import app.core.Nicknames;
import cm.confide.android.model.IncomingPhotoAttachment;
import app.core.PrefsStore;
import o.ReplyClickListener;
import app.core.SafetyCodes;
import app.core.SoundResolver;
import cm.confide.android.model.IncomingStickerAttachment;
import com.squareup.otto.Subscribe;
import app.core.ThreadSender;
import com.google.common.collect.Lists;
import app.core.Friends;
import cm.confide.android.model.VideoAttachment;
import core.VideoPlaybackViewModel;
import core.ViewMessageBinding;
import androidx.lifecycle.ViewModelProvider;

/**
 * Implements the fragment's Listener, so the fragment reports read state, state changes and typed
 * replies back to this activity.
 */
public final class ViewMessageActivity extends BaseActivity
    implements ViewMessageFragment.Listener {

  /**
   * onCreate assigns this on the normal path, either by creating the fragment or by finding it by
   * tag after recreation; onResume, dispatchTouchEvent and handleBackPress use it without a null
   * check.
   */
  public ViewMessageFragment messageFragment;

  /**
   * Set by sendReply, by markRead, and by a back press on an unopened message; once true,
   * sendReply and handleBackPress return at once, which blocks a second send or exit while the
   * fragment finishes.
   */
  public boolean replySent;
  /**
   * True once onReadMarked has reported the message to ThreadSender; it is saved under
   * MARKED_MESSAGE_READ_STATE so a recreated activity keeps it, and finish checks it.
   */
  public boolean readMarked;
  /**
   * Becomes true the first time updateButtonVisibility shows the quick reply buttons and is not
   * reset in this class.
   */
  public boolean quickReplyShown = false;
  /**
   * Time of the last onPause; stays null until the first pause, so the first onResume skips the
   * auto mark-read check.
   */
  public Date pausedAt;

  /**
   * Static, so they outlive a recreated activity while the process lives; onCreate sets them only
   * on a first launch, and a restored instance reuses them.
   */
  public static ThreadMessage currentMessage;
  public static cm.confide.android.model.Thread currentThread;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ViewMessageBinding binding = ViewMessageBinding.inflate(getLayoutInflater());
    setContentView(binding.root);

    // Called in onCreate, before the window is first shown, so FLAG_SECURE applies from the first
    // frame.
    secureWindow();

    setSupportActionBar(binding.toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }

    // First launch only: the activity closes without showing anything if the thread id finds no
    // thread, the thread has no latest message, or ThreadSender refuses to open it.
    if (savedInstanceState == null) {
      String threadId = getIntent().getStringExtra("THREAD_ID_EXTRA");
      cm.confide.android.model.Thread thread = ThreadSender.INSTANCE.findThread(threadId);
      if (thread == null) {
        finish();
        return;
      }

      // Only the thread's latest message is shown on this screen.
      ThreadMessage message = thread.getLatestMessage();
      if (message == null) {
        finish();
        return;
      }

      if (!ThreadSender.INSTANCE.canOpen(message)) {
        finish();
        return;
      }

      currentThread = thread;
      currentMessage = message;
    }
    // Runs on both first launch and recreation, because it reads the static thread and message
    // rather than the intent.
    updateActionBar();
    invalidateOptionsMenu();

    if (savedInstanceState == null) {
      boolean textUndecryptable = false;
      // A null result alone is not a failure, since a message may carry no text; it counts only
      // when the message itself is flagged undecryptable.
      String messagePlainText = Crypto.decryptTextContent(currentMessage);
      if (messagePlainText == null && currentMessage.isUndecryptable()) {
        textUndecryptable = true;
      }

      Attachment attachment = null;
      // A local attachment path is read from local files; a read failure marks the message
      // undecryptable but still falls back to loadAttachment, and the bytes are then parsed as a
      // sticker.
      if (currentMessage.attachmentPath != null) {
        if (LocalFiles.isLocal(currentMessage.attachmentPath)) {
          byte[] data = null;
          try {
            data = LocalFiles.read(
                this,
                currentMessage.attachmentPath
            );
          } catch (IOException ex) {
            textUndecryptable = true;
          }

          if (data == null) {
            data = ThreadSender.INSTANCE.loadAttachment(currentMessage.attachmentPath);
          }

          attachment = IncomingStickerAttachment.fromBytes(data);
        } else {
          // A remote attachment is loaded in encrypted form and decrypted with the message keys; a
          // null result marks the message undecryptable.
          byte[] encryptedData = ThreadSender.INSTANCE.loadAttachment(currentMessage.attachmentPath);
          byte[] data = Crypto.decryptWithMessageKeys(encryptedData, currentMessage);
          if (data == null) {
            textUndecryptable = true;
          } else {
            String path = currentMessage.attachmentPath;
            String type = MimeTypes.fromFileName(path);
            // The type comes from the file name: an unknown, empty or image type becomes a photo
            // or custom sticker, video and audio types get their own classes, and any other type
            // leaves the attachment null.
            if (type == null || type.equals("") || AttachmentTypes.IMAGE_TYPES.contains(type)) {
              // Files ending in ".sticker.png" are custom stickers.
              if (path.endsWith(".sticker.png")) {
                attachment = new IncomingStickerAttachment(data, Attachment.Kind.CUSTOM_STICKER);
              } else {
                attachment = new IncomingPhotoAttachment(data, Attachment.Kind.PHOTO);
              }
            } else if (AttachmentTypes.VIDEO_TYPES.contains(type)) {
              attachment = new VideoAttachment(data);
            } else if (AttachmentTypes.AUDIO_TYPES.contains(type)) {
              attachment = new AudioAttachment(data);
            }
          }
        }
      }

      // The dialog's retry button asks ThreadSender to decrypt again; any dismissal, whether by
      // retry, cancel or touch outside, finishes the activity. Code after show still runs, so the
      // fragment is added behind the dialog.
      if (textUndecryptable) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.view_message_decrypt_failure_title);
        dialog.setMessage(R.string.view_message_decrypt_failure_message);
        dialog.setPositiveButton(R.string.view_message_decrypt_failure_action, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            ThreadSender.INSTANCE.retryDecrypt(currentMessage);
          }
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            finish();
          }
        });
        dialog.show();
      }

      // Leave this screen when the message is no longer available.
      if (!currentMessage.isAvailable()) {
        // Returns the thread to the caller as a result and closes with a fade.
        finishWithThread(currentThread);
        return;
      }

      // Missing text is passed as an empty string, so the fragment always receives non-null text.
      messageFragment =
          ViewMessageFragment.newInstance(this, messagePlainText != null ? messagePlainText : "",
              attachment);
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(R.id.fragment_container, messageFragment, "VIEW_MESSAGE_FRAGMENT_TAG");
      transaction.show(messageFragment);
      transaction.commit();

      // The wand tutorial counts in preferences and is shown for the first two messages with text:
      // count 0 becomes 1 and shows it, 1 becomes 2 and shows it, and from 2 on it is skipped.
      boolean hasText = (messagePlainText != null && !messagePlainText.isEmpty());
      if (hasText) {
        int tutorialCount = PrefsStore.getInt("wandTutorialCount", 0);
        if (tutorialCount < 2) {
          PrefsStore.putInt("wandTutorialCount", tutorialCount + 1);
          messageFragment.showWandTutorial = true;
        }
      }
    } else {
      // The FragmentManager restored the fragment itself, so it is found by the same tag used when
      // it was added.
      messageFragment = (ViewMessageFragment) getSupportFragmentManager().findFragmentByTag(
          "VIEW_MESSAGE_FRAGMENT_TAG");
      readMarked = savedInstanceState.getBoolean("MARKED_MESSAGE_READ_STATE");
      // A restart after the process was killed has lost the static thread and message.
      if (currentMessage == null) finish();
    }
  }

  @Override
  public Events.Subscriber getEventSubscriber() {
    return new Events.Subscriber() {

      @SuppressWarnings("unused")
      @Subscribe
      public void installationsUpdated(Events.InstallationsUpdated evt) {
        updateSafetyCodeBar();
      }

      @SuppressWarnings("unused")
      @Subscribe
      public void lastSentMessagesUpdated(Events.LastSentUpdated evt) {
        updateSafetyCodeBar();
      }

      @SuppressWarnings("unused")
      @Subscribe
      public void nicknameUpdated(Events.NicknameUpdated event) {
        // A nickname change only matters here when that user is a participant in the current
        // thread; the title and safety banner may then show the new name.
        if (Iterables.any(currentThread.participants, new Predicate<ThreadParticipant>() {
          @Override
          public boolean apply(ThreadParticipant participant) {
            return participant.userId.equals(event.userId);
          }
        })) {
          updateActionBar();
          updateSafetyCodeBar();
        }
      }

      @SuppressWarnings("unused")
      @Subscribe
      public void threadsUpdated(Events.ThreadsUpdated unused) {
        updateButtonVisibility();
        updateSafetyCodeBar();
      }
    };
  }

  @Override
  public void onResume() {
    super.onResume();

    // Click listeners receive this activity and are attached again on every resume.
    messageFragment.mButtonReply.setOnClickListener(new ReplyClickListener(this));
    messageFragment.mButtonNext.setOnClickListener(new NextClickListener(this));

    updateButtonVisibility();
    updateSafetyCodeBar();

    messageFragment.refreshState();

    // No pause has happened yet on the first resume, so there is no elapsed time to check.
    if (pausedAt == null) {
      return;
    }

    // Elapsed whole minutes since the pause. The && binds tighter than ||, so an unread message is
    // marked read after at least 1 minute away, and an open message after at least 10; for
    // example, 3 minutes away marks an unread message read but leaves an open one alone. The
    // mark-read runs after a 500 ms delay.
    long minutesAgo = TimeUnit.MINUTES.convert(new Date().getTime() - pausedAt.getTime(),
        TimeUnit.MILLISECONDS);
    if (messageFragment.isUnread() && minutesAgo >= 1 || messageFragment.isOpen() && minutesAgo >= 10) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          markRead();
        }
      }, 500);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    pausedAt = new Date();
  }

  @Override
  public void onBackPressed() {
    handleBackPress();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The read flag is written before super saves the rest of the state, so onCreate can restore
    // it from the same bundle.
    outState.putBoolean("MARKED_MESSAGE_READ_STATE", readMarked);
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean showSafetyCode = (currentThread != null) && !currentThread.isBroadcast();

    User blockableUser = findBlockableUser();
    boolean showBlock = (blockableUser != null);

    boolean showNickname = NicknameEditor.canEdit(this) && showSafetyCode;

    int nicknameActionString;
    ThreadParticipant participant = findCurrentParticipant();
    if (participant != null && !TextUtils.isEmpty(Nicknames.INSTANCE.forUser(participant.toUser()).nickname)) {
      nicknameActionString = R.string.nickname_edit_action;
    } else {
      nicknameActionString = R.string.nickname_create_action;
    }

    getMenuInflater().inflate(R.menu.view_message_actions, menu);
    menu.findItem(R.id.action_nickname).setVisible(showNickname).setTitle(nicknameActionString);
    menu.findItem(R.id.action_view_safety_code).setVisible(showSafetyCode);
    menu.findItem(R.id.action_block).setVisible(showBlock);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Each handled item returns true even when no sender participant is found and nothing happens.
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        handleBackPress();
        return true;

      case R.id.action_view_safety_code: {
        final ThreadParticipant participant = findCurrentParticipant();
        if (participant != null) {
          showSafetyCodes(Collections.singletonList(participant));
        }
        return true;
      }

      case R.id.action_nickname: {
        ThreadParticipant participant = findCurrentParticipant();
        if (participant != null) {
          NicknameEditor dialog = new NicknameEditor();
          dialog.activity = this;
          dialog.host = this;

          NicknameInfo record = Nicknames.INSTANCE.forUser(participant.toUser());
          NicknameEditor.Target request =
              new NicknameEditor.Target(participant.getDisplayName(), participant.userId, record);

          dialog.show(request);
        }
        return true;
      }

      case R.id.action_block: {
        User user = findBlockableUser();
        if (user != null) {
          // BlockCallback receives this activity and handles the outcome of blocking the sender.
          SoundResolver.blockUser(user, this, new BlockCallback(this));
        }
        return true;
      }

      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  @Override
  public void onGlobalLayout() {
    updateButtonVisibility();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Request code 20: if a user is signed in, the pending action held in the NicknameEditor
      // ViewModel runs and is then cleared, so a later result cannot run it a second time.
      case 20:
        if (App.getInstance().getCurrentUser() != null) {
          NicknameEditor.PendingAction pendingAction =
              new ViewModelProvider(this).get(NicknameEditor.PendingAction.class);

          if (pendingAction.action != null) {
            pendingAction.action.run();
            pendingAction.action = null;
          }
        }
        break;

      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  /**
   * Finishes first and then posts ReplyPosted with the reply text on the event bus.
   */
  public void finishAndPostMessage(String reply) {
    finish();
    Events.bus.post(new Events.ReplyPosted(reply));
  }

  @Override
  public void onReadMarked() {
    if (!readMarked) {
      ThreadSender.INSTANCE.markRead(currentMessage);
      readMarked = true;
    }

    updateButtonVisibility();
  }

  @Override
  public void onFragmentStateChanged(boolean userPressed) {
    updateActionBar();
  }

  @Override
  public void sendReply(String reply) {
    if (currentThread == null) {
      return;
    }

    // Never send the reply twice.
    if (replySent) {
      return;
    }

    ThreadMessage message = new ThreadMessage(reply);
    ThreadSender.INSTANCE.sendMessage(
        this,
        currentThread,
        message,
        null,
        null
    );
    replySent = true;
    messageFragment.runWhenDone(() -> finishAndPostMessage(reply));
  }

  /**
   * The title is the sender's nickname, else the sender's display name; it is cleared when the
   * fragment is standalone or when no participant matches the sender id.
   */
  public final void updateActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar == null) {
      return;
    }

    // A standalone fragment clears the title, whatever the sender.
    if (messageFragment != null && messageFragment.standalone) {
      actionBar.setTitle(null);
    } else {
      ThreadParticipant participant = null;
      if (currentThread != null && currentMessage != null) {
        participant = Iterables.find(
            currentThread.getParticipants(),
            new Predicate<ThreadParticipant>() {
              @Override
              public boolean apply(ThreadParticipant input) {
                return Objects.equal(input.userId, currentMessage.senderId);
              }
            },
            null);
      }

      if (participant != null) {
        NicknameInfo record = Nicknames.INSTANCE.forUser(participant.toUser());

        String nickname = record.getNickname();
        if (!TextUtils.isEmpty(nickname)) {
          actionBar.setTitle(nickname);
        } else {
          actionBar.setTitle(participant.getDisplayName());
        }
      } else {
        actionBar.setTitle(null);
      }
    }
  }

  /**
   * Checks each participant other than the signed-in user who has a stored safety code;
   * participants without a stored code are skipped. No installations or no computable code puts
   * them in otherParticipants, and a code differing from the stored one puts them in
   * codeChangedParticipants. The "unable to compute" banner wins over the "changed" banner, and
   * with neither, the conversation context bar or the fragment's usual banners are shown.
   */
  public final void updateSafetyCodeBar() {
    if (messageFragment == null) {
      return;
    }

    if (currentThread == null) {
      return;
    }

    final ArrayList<ThreadParticipant> codeChangedParticipants = new ArrayList<>();
    List<ThreadParticipant> otherParticipants = new ArrayList<>();
    // Starts empty so the size check below still works when safety codes are disabled.
    Iterable<ThreadParticipant> remoteParticipants = new ArrayList<>(); // default to empty

    if (SafetyCodes.INSTANCE.isEnabled()) {
      User sender = App.getInstance().getCurrentUser();
      // Safety codes need a signed-in user; checkNotNull throws a NullPointerException otherwise.
      Preconditions.checkNotNull(sender);

      final Long cachedSenderId = sender.userId;

      remoteParticipants = Iterables.filter(
          currentThread.getParticipants(),
          new Predicate<ThreadParticipant>() {
            @Override
            public boolean apply(ThreadParticipant input) {
              return !input.userId.equals(cachedSenderId);
            }
          });

      for (ThreadParticipant participant : remoteParticipants) {
        String storedCode = SafetyCodes.INSTANCE.codeFor(participant.userId);
        if (storedCode == null) {
          continue;
        }

        Set<Installation> installations = Friends.get().installationsOf(
            participant.toUser());
        if (installations == null || installations.isEmpty()) {
          otherParticipants.add(participant);
          continue;
        }

        String currentCode =
            SoundResolver.safetyCodeFor(installations, participant.userId);
        if (currentCode == null) {
          otherParticipants.add(participant);
          continue;
        }

        if (!storedCode.equals(currentCode)) {
          codeChangedParticipants.add(participant);
        }
      }
    }

    if (!otherParticipants.isEmpty()) {
      String text = getString(R.string.safety_code_unable_compute);

      messageFragment.mSafetyCodeChangedBar.setVisibility(View.VISIBLE);
      messageFragment.mSafetyCodeChangedBar.setText(text);
      messageFragment.mSafetyCodeChangedBar.setOnClickListener(null);

      messageFragment.refreshBanners();
    } else if (!codeChangedParticipants.isEmpty()) {
      String text;

      // A one-to-one thread has one remote participant and gets the generic text; a group with,
      // say, three remote participants names the changed ones in short form.
      if (Iterables.size(remoteParticipants) <= 1) {
        text = getString(R.string.safety_code_changed);
      } else {
        text = getString(R.string.safety_code_changed_names,
            SoundResolver.joinNames(
                Nicknames.INSTANCE.namesOf(Lists.transform(codeChangedParticipants, ThreadParticipant::toUser)),
                NameStyle.PreferShortNames));
      }

      // Tapping the banner opens a dialog naming the changed participants in full, with a button
      // that opens their safety codes.
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          String fullNames = SoundResolver.joinNames(
              Nicknames.INSTANCE.namesOf(Lists.transform(codeChangedParticipants, ThreadParticipant::toUser)),
              NameStyle.PreferFullNames);

          AlertDialog.Builder builder = new AlertDialog.Builder(ViewMessageActivity.this);
          builder.setTitle(getString(R.string.safety_code_changed_names, fullNames));
          builder.setMessage(R.string.safety_code_may_change);
          builder.setNeutralButton(R.string.safety_code_view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              showSafetyCodes(codeChangedParticipants);
            }
          });
          builder.setPositiveButton(android.R.string.ok, null);
          builder.show().setCanceledOnTouchOutside(true);
        }
      };

      messageFragment.mSafetyCodeChangedBar.setVisibility(View.VISIBLE);
      messageFragment.mSafetyCodeChangedBar.setText(text);
      messageFragment.mSafetyCodeChangedBar.setOnClickListener(listener);

      messageFragment.refreshBanners();
    } else {
      messageFragment.mSafetyCodeChangedBar.setVisibility(View.GONE);
      messageFragment.mSafetyCodeChangedBar.setOnClickListener(null);

      // With no changed or failed codes the banner is hidden; if ThreadSender holds safety-change
      // info for the thread, the context bar opens a ContextSheetDialogFragment for this thread
      // id.
      if (ThreadSender.INSTANCE.getSafetyChangeInfo(currentThread) != null) {
        View.OnClickListener listener = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String threadId = currentThread.getId();

            ContextSheetDialogFragment sheet = new ContextSheetDialogFragment();

            Bundle args = new Bundle();
            args.putString("THREAD_ID_EXTRA", threadId);
            sheet.setArguments(args);

            sheet.show(getSupportFragmentManager(), sheet.getTag());
          }
        };

        messageFragment.mConversationContextBar.setVisibility(View.VISIBLE);
        messageFragment.mConversationContextBar.setOnClickListener(listener);
      } else {
        messageFragment.refreshBanners();
      }
    }
  }

  /**
   * Marks the whole thread read, not only this message, and sets replySent so back and reply are
   * ignored while the fragment's finish animation runs.
   */
  public final void markRead() {
    if (currentThread != null) {
      ThreadSender.INSTANCE.markThreadRead(currentThread);
    }
    replySent = true;

    messageFragment.runWhenDone(new FinishAnimationCallback(messageFragment));
  }

  /**
   * Checks isFinishing so a second call neither finishes again nor replays the fade.
   */
  public static void finishWithFade(ViewMessageActivity activity) {
    if (!activity.isFinishing()) {
      activity.finish();
      activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }

  /**
   * Sets result code 3 with the thread as a parcelable extra; when this activity is embedded in a
   * parent, the result is set on the parent instead.
   */
  public final void finishWithThread(cm.confide.android.model.Thread thread) {
    Intent data = new Intent();
    data.putExtra("THREAD_EXTRA", (Parcelable) thread);

    if (getParent() == null) {
      setResult(3, data);
    } else {
      getParent().setResult(3, data);
    }

    finish();

    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override
  public void finish() {
    if (readMarked && currentMessage != null) {
      ThreadParticipant sender = currentMessage.getSender();
      if (sender != null) {
        User contact = sender.toUser();
        if (contact != null) {
          SafetyCodes.INSTANCE.onMessageRead(contact);
        }
      }
    }

    super.finish();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return messageFragment.handleTouch(event) || super.dispatchTouchEvent(event);
  }

  /**
   * Only a sender who is a friend can be blocked; otherwise this returns null and the block item
   * stays hidden.
   */
  public final User findBlockableUser() {
    ThreadParticipant participant = findCurrentParticipant();
    if (participant != null) {
      User user = participant.toUser();
      if (user != null && Friends.get().isFriend(user)) {
        return user;
      }
    }
    return null;
  }

  /**
   * Matches participants by userId against the message's senderId with the null-safe
   * Objects.equal, returning null when there is no thread, no message or no match.
   */
  public final ThreadParticipant findCurrentParticipant() {
    if (currentThread != null && currentMessage != null) {
      return Iterables.find(
          currentThread.getParticipants(),
          new Predicate<ThreadParticipant>() {
            @Override
            public boolean apply(ThreadParticipant input) {
              return Objects.equal(input.userId, currentMessage.senderId);
            }
          },
          null);
    } else {
      return null;
    }
  }

  /**
   * One participant opens that person's keys screen directly, two or more get a picker, and an
   * empty list does nothing. Lists.transform is a lazy view, so names are looked up when toArray
   * runs.
   */
  public final void showSafetyCodes(List<ThreadParticipant> participants) {
    if (participants.size() == 1) {
      startActivity(UserKeysActivity.createIntent(this, participants.get(0)));
    } else if (participants.size() >= 2) {
      List<String> nicknames = Lists.transform(participants, new Function<ThreadParticipant, String>() {

        @Override
        public String apply(ThreadParticipant input) {
          NicknameInfo record = Nicknames.INSTANCE.forUser(input.toUser());
          return record.getDisplayName();
        }
      });

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.safety_code_view);
      builder.setItems(nicknames.toArray(new String[nicknames.size()]), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          startActivity(UserKeysActivity.createIntent(ViewMessageActivity.this, participants.get(which)));
        }
      });
      builder.show().setCanceledOnTouchOutside(true);
    }
  }

  /**
   * Checked in order: a sent reply or begun mark-read ignores back, then the fragment and other
   * back callbacks may consume it. After that, an unopened message just closes, an unread one is
   * marked read, and an open message that was read gets a warning dialog.
   */
  public void handleBackPress() {
    if (replySent) {
      return;
    }

    if (messageFragment.consumeBackPress()) {
      return;
    }

    OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
    if (dispatcher.hasEnabledCallbacks()) {
      dispatcher.onBackPressed();
      return;
    }

    if (!messageFragment.isOpen()) {
      replySent = true;
      finish();
    } else if (messageFragment.isUnread()) {
      markRead();
    } else {
      ViewMessageFragment fragment = messageFragment;
      DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          markRead();
        }
      };

      // Warn that content has not been fully seen yet; pick texts by the unseen content.
      int continueString = R.string.view_message_close_warning_continue_viewing;
      int titleString = R.string.view_message_close_warning_title;
      boolean hasText = fragment.hasText();
      // Text not yet fully revealed gives the generic title with a "read message" button.
      // Otherwise image, video, sticker and audio are checked in that order. For example, fully
      // revealed text with a video whose playback has not finished gives the video title and
      // "continue watching".
      if (!hasText || fragment.revealedLines.size() >= fragment.textLines.size()) {
        if (fragment.hasImage() && !fragment.mediaViewed) {
          titleString = R.string.view_message_close_warning_title_image;
        } else {
          boolean videoUnwatched = false;
          if (fragment.hasVideo()) {
            // The ViewModel is scoped to the activity, so it is the same playback state the
            // fragment records.
            VideoPlaybackViewModel playback =
                new ViewModelProvider(fragment.requireActivity()).get(VideoPlaybackViewModel.class);
            videoUnwatched = !playback.finished;
          }

          if (videoUnwatched) {
            titleString = R.string.view_message_close_warning_title_video;
            continueString = R.string.view_message_close_warning_continue_watching;
          } else if (fragment.hasSticker() && !fragment.mediaViewed) {
            titleString = R.string.view_message_close_warning_title_sticker;
          } else if (fragment.hasAudio() && !fragment.audioPlayed) {
            titleString = R.string.view_message_close_warning_title_audio;
            continueString = R.string.view_message_close_warning_continue_listening;
          } else {
            continueString = R.string.view_message_action_read_message;
          }
        }
      } else {
        continueString = R.string.view_message_action_read_message;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
      builder.setTitle(titleString);
      builder.setMessage(R.string.view_message_close_warning_message);
      // The positive button only dismisses; closing marks the message read, which ends the screen
      // through the finish animation.
      builder.setPositiveButton(continueString, null);
      builder.setNegativeButton(R.string.view_message_action_close_message, closeListener);
      builder.show().setCanceledOnTouchOutside(true);
    }
  }

  /**
   * Quick reply shows only when the message is open and the thread allows replies. Next shows only
   * when the message is open and the thread has other messages; a thread holding only the current
   * message hides it.
   */
  public final void updateButtonVisibility() {
    boolean isOpen = messageFragment != null && messageFragment.isOpen();
    boolean replyable = (currentThread != null) && currentThread.canReply();

    boolean showQuickReply = isOpen && replyable;

    if (showQuickReply && !quickReplyShown) {
      quickReplyShown = true;
    }

    if (messageFragment.quickReplyButtons != null) {
      messageFragment.quickReplyButtons.setVisibility(showQuickReply ? View.VISIBLE : View.GONE);
    }
    if (messageFragment.mButtonReply != null) {
      messageFragment.mButtonReply.setVisibility(showQuickReply ? View.VISIBLE : View.GONE);
    }
    if (messageFragment.mButtonNext != null) {
      // Removal from the set relies on ThreadMessage equality, so the current message must compare
      // equal to its entry in the thread's list.
      Set<ThreadMessage> unreadMessages = new HashSet<>();
      if (currentThread != null && currentMessage != null) {
        unreadMessages.addAll(currentThread.getMessages());
        unreadMessages.remove(currentMessage);
      }

      if (unreadMessages.isEmpty()) {
        messageFragment.mButtonNext.setVisibility(View.GONE);
      } else {
        messageFragment.mButtonNext.setVisibility(isOpen ? View.VISIBLE : View.GONE);
      }
    }
  }

  /** As on the older message screen: the message stays out of screenshots and the recents list. */
  private void secureWindow() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
  }
}
