/*
 * Sends each kind of attachment from compose to Bob and checks that he decrypts the same bytes
 * that were uploaded, reusing the helpers from ComposeActivityTest. sendAndReceive asserts the
 * attachment card is showing, sends, signs Bob in and returns his newest message. open downloads
 * that message's attachment and decrypts it with the message keys. answer returns RESULT_OK, with
 * a given Intent, to the activity the screen started last. Further tests cover the free-attachment
 * count, the paywall once that count runs out, and the toast for a file type that cannot be sent.
 */
package cm.confide.android.activities.messaging;

import static cm.confide.android.activities.messaging.ComposeActivityTest.annAndBob;
import static cm.confide.android.activities.messaging.ComposeActivityTest.compose;
import static cm.confide.android.activities.messaging.ComposeActivityTest.idle;
import static cm.confide.android.activities.messaging.ComposeActivityTest.send;
import static cm.confide.android.activities.messaging.ComposeActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.core.SoundResolver;
import app.core.ThreadSender;

import cm.confide.android.AnnotateDocumentActivity;
import cm.confide.android.AnnotateDocumentActivityTest;
import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.activities.settings.SubscriptionActivity;
import cm.confide.android.api.Accounts;
import cm.confide.android.model.Attachment;
import cm.confide.android.model.ThreadMessage;
import cm.confide.android.util.Crypto;

import core.LocalFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Compose's attachments on the stand-in: photo, document, recording and sticker reach Bob; the paywall; a bad file. */
@RunWith(RobolectricTestRunner.class)
public class ComposeAttachmentsTest {
    /** Sends the attachment on screen; Bob signs in and gets the message with it. */
    static ThreadMessage sendAndReceive(ComposeActivity activity, ApiServer server) throws Exception {
        // A visible attachment card shows that the screen holds an attachment before anything is
        // sent.
        assertEquals(View.VISIBLE, activity.mAttachmentCard.getVisibility());
        send(activity, server);
        // Switches the session to Bob, so after this the newest thread is read from his side.
        Accounts.login(server, server.findUser("bob@example.com"));
        return ThreadSender.INSTANCE.getThreads().get(0).getNextUnreadMessage();
    }

    static byte[] open(ThreadMessage received) {
        // Loads the file stored at the message's attachment path and decrypts it with that
        // message's keys.
        return Crypto.decryptWithMessageKeys(ThreadSender.INSTANCE.loadAttachment(received.attachmentPath), received);
    }

    /** The result of the request the screen started last (e.g. the picker's), as the picker gives it. */
    static void answer(ComposeActivity activity, Intent result) {
        // getNextStartedActivity removes the pending Intent, so answer has to come right after the
        // click that started the picker, and only once per click.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void aPickedPhotoReachesBobWhoDecryptsIt() throws Exception {
        ApiServer server = Accounts.server();
        ComposeActivity activity = start(compose(annAndBob(server)));
        // The gallery click starts a picker, and answer hands it a 60 by 80 picture URI.
        activity.attachmentActions.mGalleryButton.performClick();
        idle();
        answer(activity, new Intent().setData(AnnotateDocumentActivityTest.picture(60, 80)));
        // The upload bytes are captured before sending so they can be compared with what Bob
        // decrypts.
        byte[] photo = activity.attachment.getBytesForUpload();
        assertEquals(Attachment.Type.PHOTO, activity.attachment.type);

        ThreadMessage received = sendAndReceive(activity, server);

        // The photo is stored with a ".jpg" path.
        assertTrue(received.attachmentPath.endsWith(".jpg"));
        assertArrayEquals(photo, open(received));
    }

    @Test
    public void aDocumentAcceptedInTheAnnotateScreenReachesBob() throws Exception {
        ApiServer server = Accounts.server();
        ComposeActivity activity = start(compose(annAndBob(server)));
        // A PDF share opens the annotate screen instead of attaching the file directly.
        activity.handleSharedAttachment(AnnotateDocumentActivityTest.picture(60, 80), "application/pdf");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnotateDocumentActivity.class.getName(), request.getComponent().getClassName());
        AnnotateDocumentActivity annotate = Robolectric.buildActivity(AnnotateDocumentActivity.class, request).setup().get();
        // The accept button becomes enabled asynchronously once the document has loaded, so the
        // test waits for it.
        Accounts.await(() -> annotate.findViewById(R.id.accept_button).isEnabled());
        annotate.findViewById(R.id.accept_button).performClick();
        idle();
        // The two activities are driven separately, so annotate's result code and Intent are
        // passed back to compose by hand against the original request.
        shadowOf(activity).receiveResult(request, shadowOf(annotate).getResultCode(), shadowOf(annotate).getResultIntent());
        idle();
        assertEquals(Attachment.Type.DOCUMENT, activity.attachment.type);
        byte[] document = activity.attachment.getBytesForUpload();

        assertArrayEquals(document, open(sendAndReceive(activity, server)));
    }

    @Test
    public void aRecordingReachesBobAndItsPreviewPlaysIt() throws Exception {
        ApiServer server = Accounts.server();
        ComposeActivity activity = start(compose(annAndBob(server)));
        // The audio permission is granted, so onSlideStart begins recording and returns true.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(activity.slideActionListener.onSlideStart());
        // The recorder's file in the cache directory, named "recording…m4a", is overwritten with
        // known bytes so that Bob's decrypted copy can be compared.
        File[] recordings = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("recording") && name.endsWith(".m4a"));
        byte[] voice = "a voice".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(recordings[0])) {
            out.write(voice);
        }
        // Ending the slide and idling shows the audio preview, which holds the same attachment
        // object the screen will send.
        activity.slideActionListener.onSlideEnd(false);
        idle();
        assertEquals(View.VISIBLE, activity.mAudioAttachmentPreview.getVisibility());
        assertSame(activity.attachment, activity.mAudioAttachmentPreview.attachment);

        ThreadMessage received = sendAndReceive(activity, server);

        assertTrue(received.attachmentPath.endsWith(".m4a"));
        assertArrayEquals(voice, open(received));
    }

    @Test
    public void aStickerTravelsByItsNameAndUsesOneOfTheFreeAttachments() throws Exception {
        ApiServer server = Accounts.server();
        // With this preference set, free attachments are counted: 5 remain before the sticker is
        // sent and 4 after.
        App.getPreferences().edit().putBoolean("unlimitedAttachmentsEnabled", true).commit();
        ComposeActivity activity = start(compose(annAndBob(server)));
        activity.stickerPopup.listener.onStickerPicked("smile");
        idle();
        assertEquals(Attachment.Type.STICKER, activity.attachment.type);
        assertEquals(5, SoundResolver.freeAttachmentsRemaining());

        send(activity, server);
        assertEquals(4, SoundResolver.freeAttachmentsRemaining());
        // A sticker travels only by name, so nothing is uploaded. Bob's path points to the local
        // sticker file, which is read back as non-empty.
        assertTrue(server.attachments.isEmpty());
        Accounts.login(server, server.findUser("bob@example.com"));
        ThreadMessage received = ThreadSender.INSTANCE.getThreads().get(0).getNextUnreadMessage();

        assertEquals(LocalFiles.forSticker(activity, "smile"), received.attachmentPath);
        assertTrue(LocalFiles.read(activity, received.attachmentPath).length > 0);
    }

    @Test
    public void pastTheFreeAttachmentsAnUnpaidUserIsSentToThePaywall() throws Exception {
        annAndBob(Accounts.server());
        App.getPreferences().edit().putBoolean("unlimitedAttachmentsEnabled", true).commit();
        // Five tracked uses take the count from 5 to 0, so the next attempt to attach opens
        // SubscriptionActivity with an initial page set.
        for (int i = 0; i < 5; i++) SoundResolver.trackAttachmentUse(App.instance);
        ComposeActivity activity = start(compose());

        activity.attachmentActions.mPhotoButton.performClick();
        idle();
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), paywall.getComponent().getClassName());
        assertNotNull(paywall.getSerializableExtra("INITIAL_PAGE_EXTRA"));

        // Picking a sticker is also sent to the paywall, and no attachment is set.
        activity.stickerPopup.listener.onStickerPicked("smile");
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, activity.attachment);
    }

    @Test
    public void aPickedFileOfAKindThatCantBeSentShowsItsToast() throws Exception {
        annAndBob(Accounts.server());
        ComposeActivity activity = start(compose());
        // A ".txt" file returned to the document picker is refused with the invalid-format toast,
        // and the attachment stays null.
        File file = File.createTempFile("notes", ".txt", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("plain words".getBytes(StandardCharsets.UTF_8));
        }
        activity.attachmentActions.mDocumentButton.performClick();
        idle();
        answer(activity, new Intent().setData(Uri.fromFile(file)));

        assertEquals(activity.getString(R.string.compose_attachment_invalid_format_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.attachment);
    }
}
