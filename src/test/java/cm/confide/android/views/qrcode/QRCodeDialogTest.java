/*
 * Robolectric test, with native graphics so that bitmaps hold real pixels, of QRCodeDialog against
 * a fresh ApiServer per test. openAs starts a session for one server user, waits until the app
 * reports that user, then shows the dialog from a new MainActivity. The test reads Ann's code back
 * with ZXing after onScreen pads it, and checks that sharing hands out a content URI. It then
 * signs in as Bob and feeds the same bitmap to the dialog's scanner, expecting a friend request
 * and a closed dialog.
 */
package cm.confide.android.views.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.core.Session;

import cm.confide.android.App;
import cm.confide.android.activities.MainActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeDialogTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        // CAMERA is granted before any dialog opens, for the scanner that the second half of the
        // test uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so one already true costs no wait; otherwise up to 500
        // rounds of 10 ms, about five seconds, each idling the main looper so that results posted
        // from background threads are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }

    private QRCodeDialog openAs(ApiServer.ServerUser user) throws InterruptedException {
        Session.start(server.issueToken(user), null);
        // Waits until the app's current user is this user, since the dialog shows the signed-in
        // user's code.
        await(() -> App.getInstance().getCurrentUser() != null && user.userId == App.getInstance().getCurrentUser().userId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        QRCodeDialog dialog = QRCodeDialog.newInstance(activity.getSupportFragmentManager());
        // Runs the fragment transaction so that the dialog's views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows pack densely in the array, as RGBLuminanceSource
        // reads them.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing's decode throws when it finds no code, which fails the test instead of returning
        // null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The code as a camera sees it on a screen: with white around it. */
    private static Bitmap onScreen(Bitmap code) {
        // 40 px of white on every side: a 200 by 200 code becomes a 280 by 280 frame, leaving the
        // light margin that QR readers look for.
        Bitmap frame = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 40, 40, null);
        return frame;
    }

    @Test
    public void ownCodeNamesTheUserScanningItAddsThemAndItSharesAsContentUri() throws Exception {
        ApiServer.ServerUser ann = server.createUser("Ann", "Lee", "ann@example.com", null, "secret1");
        ApiServer.ServerUser bob = server.createUser("Bob", "Ray", "bob@example.com", null, "secret1");

        QRCodeDialog annDialog = openAs(ann);
        Bitmap annCode = ((BitmapDrawable) annDialog.mQRCodeImageView.getDrawable()).getBitmap();
        assertTrue(decode(onScreen(annCode)).endsWith(ann.username));

        // Kept before the click, since the share is started from the host activity.
        Activity host = annDialog.requireActivity();
        ((AlertDialog) annDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share goes through a chooser that wraps the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image leaves as a content URI under the app's file provider, not as a file path.
        assertEquals("content", shared.getScheme());
        assertEquals("cm.confide.android.fileprovider", shared.getAuthority());

        // Bob's session replaces Ann's, and his dialog opens on a new MainActivity.
        QRCodeDialog bobDialog = openAs(bob);
        assertTrue(bobDialog.mScannerView.scan(onScreen(annCode)));
        await(() -> "Ann Lee is now your friend".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.contains("POST /friends"));
        Dialog shown = bobDialog.getDialog();
        // After adding the friend, the dialog is either gone or no longer showing.
        assertTrue(shown == null || !shown.isShowing());
    }
}
