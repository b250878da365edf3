/*
 * Shows a dialog that displays the user's own QR code while a camera scanner reads someone else's.
 * The view is inflated and bound in onCreateDialog. onResume locks portrait, starts the camera or
 * asks for permission, and draws the code once the image view has a measured width; onPause
 * removes the orientation lock and stops the camera. Scanned text goes to ScannedCodeHandler: if
 * it accepts the text the dialog closes, and otherwise scanning resumes. encodeQrCode renders the
 * same content both for display and for shareQrCode, which writes a PNG and offers it through a
 * FileProvider URI.
 */
package cm.confide.android.views.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cm.confide.android.App;
import cm.confide.android.R;
import cm.confide.android.views.ProgressDialogHelper;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Closer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import app.Analytics;
import core.QrCodeContent;
import core.ScannedCodeHandler;

import me.dm7.barcodescanner.core.CameraUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeDialog extends DialogFragment implements ZXingScannerView.ResultHandler {
  /**
   * Bound in onCreateDialog, so onResume and onPause depend on that having run first.
   */
  @BindView(R.id.scanner_view) public ZXingScannerView mScannerView;
  @BindView(R.id.qr_code) public ImageView mQRCodeImageView;

  /**
   * Builds a QR code bitmap of the given size without margin.
   */
  public static Bitmap createQrCodeBitmap(final QRCodeDialog dialog, final int size) {
    // A margin of 0 lets the code fill the image view edge to edge, while sharing uses a margin of
    // 2.
    return dialog.encodeQrCode(size, 0);
  }

  /**
   * Saves the QR code with the logo in its center to a temporary file and shares it.
   */
  public static void shareQrCode(final QRCodeDialog dialog) {
    // Rendered at 504 pixels square with margin 2; encodeQrCode may draw it smaller and scale it
    // up to this size.
    final Bitmap qrBitmap = dialog.encodeQrCode(504, 2);
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Turning off density scaling keeps the decoded image at its stored pixel size, so the
    // centering below uses its real dimensions.
    options.inScaled = false;
    final Bitmap logo = BitmapFactory.decodeResource(dialog.getResources(), 2130903040, options);
    final Canvas canvas = new Canvas(qrBitmap);
    // Centering example: for a 504-wide code and a 100-wide image, left is (504 - 100) / 2 = 202
    // and right is 302.
    final int left = (qrBitmap.getWidth() - logo.getWidth()) / 2;
    final int top = (qrBitmap.getHeight() - logo.getHeight()) / 2;
    final int right = left + logo.getWidth();
    final int bottom = top + logo.getHeight();
    // A null source rect draws the whole image, and the destination rect matches its size, so it
    // is not stretched.
    canvas.drawBitmap(logo, null, new Rect(left, top, right, bottom), null);

    final File externalFilesDir = dialog.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    // Without an external files directory there is nowhere to write, so the share silently does
    // nothing.
    if (externalFilesDir == null) {
      return;
    }

    // Closer holds the stream so the finally block closes it on every exit, including the early
    // returns inside the try.
    final Closer closer = Closer.create();
    File file;
    try {
      file = File.createTempFile("confide-qrcode", ".png", externalFilesDir);
      // The file is removed only when the VM exits, so it stays in the pictures directory until
      // then.
      file.deleteOnExit();
      final FileOutputStream stream = new FileOutputStream(file);
      closer.register(stream);
      // PNG is lossless, so the quality value of 100 has no effect; a false result abandons the
      // share.
      if (!qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
        return;
      }
      stream.flush();
      // The receiving app opens it through the FileProvider's content URI, with a read grant.
      if (!file.setReadable(true, false)) {
        return;
      }
    } catch (Throwable e) {
      // Any failure, including failure to create the file, is logged and ends the share before any
      // chooser appears.
      Crashlytics.logException(e);
      return;
    } finally {
      try {
        closer.close();
      } catch (IOException e) {
        // A close failure is only logged; if the try finished normally, sharing still continues
        // below.
        Crashlytics.logException(e);
      }
    }

    final Intent intent = new Intent(Intent.ACTION_SEND);
    // getUriForFile throws unless this authority names a FileProvider whose configured paths cover
    // the external pictures directory.
    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(dialog.requireContext(), "cm.confide.android.fileprovider", file));
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setType("image/png");
    // Wrapping the intent in a chooser makes the user pick a receiving app, with the share string
    // as its title.
    dialog.startActivity(Intent.createChooser(intent, dialog.getString(R.string.qr_code_share_title)));
  }

  public static QRCodeDialog newInstance(final FragmentManager fragmentManager) {
    // Shown right away with no tag, and the instance is returned already shown; its dialog is
    // built later in onCreateDialog, when the fragment transaction runs.
    final QRCodeDialog qrCodeDialog = new QRCodeDialog();
    qrCodeDialog.show(fragmentManager, null);

    return qrCodeDialog;
  }

  @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater inflater =
      (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because the AlertDialog hosts the view through setView.
    final View view = inflater.inflate(R.layout.dialog_qr_code, null, false);
    // Binding here fills mScannerView and mQRCodeImageView before the lifecycle methods below read
    // them.
    ButterKnife.bind(this, view);

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.my_qr_code);
    builder.setView(view);
    builder.setNegativeButton(android.R.string.cancel, null);
    // Share calls shareQrCode, which encodes the code again at sharing size and does not reuse the
    // bitmap on screen.
    builder.setPositiveButton(R.string.button_share_external, (d, which) -> shareQrCode(this));

    final AlertDialog alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(true);

    return alertDialog;
  }

  @Override public void onResume() {
    super.onResume();
    final Activity activity = getActivity();
    if (activity != null) {
      // Portrait is forced on the host activity while the dialog is resumed, and onPause sets it
      // back to unspecified.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // The result handler is set before the camera starts so that decoded results reach
    // handleResult.
    mScannerView.setResultHandler(this);
    mScannerView.setAutoFocus(true);

    // The camera starts only with permission. Otherwise the request result goes to
    // onRequestPermissionsResult.
    final boolean hasCameraPermission = ContextCompat.checkSelfPermission(
      App.getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    if (hasCameraPermission) {
      mScannerView.startCamera(CameraUtils.getDefaultCameraId());
    } else {
      // onRequestPermissionsResult does not check request code 0 and looks only at the first grant
      // result.
      requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
    }
    // Posting delays the work until after layout, when getWidth returns the measured size, and the
    // code is drawn at exactly that width.
    mQRCodeImageView.post(() -> mQRCodeImageView.setImageBitmap(createQrCodeBitmap(this, mQRCodeImageView.getWidth())));
  }

  /** A camera permission granted on request starts the scanner. */
  @Override public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                                   @NonNull final int[] grantResults) {
    // When the request is interrupted, grantResults is empty, so the camera stays off.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      mScannerView.startCamera(CameraUtils.getDefaultCameraId());
    }
  }

  @Override public void onPause() {
    super.onPause();

    final Activity activity = getActivity();
    if (activity != null) {
      // Frees rotation so the activity is not left locked after the dialog pauses or closes.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // Stop the camera and release it
    mScannerView.stopCamera();
  }

  @Override public final void handleResult(final Result result) {
    // The progress dialog goes to ScannedCodeHandler together with the scanned text.
    final Dialog progressDialog = ProgressDialogHelper.create(getContext(), getString(R.string.qr_code_progress));
    progressDialog.show();
    final String contents = result.getText();
    if (ScannedCodeHandler.handle(getContext(), contents, progressDialog)) {
      Analytics.trackEvent("QR Code Scanned");

      final Context settingsContext = App.getInstance();
      if (settingsContext == null) {
        throw new NullPointerException();
      }
      // Vibration follows the in-app sounds setting, which counts as on when it was never set.
      if (PreferenceManager.getDefaultSharedPreferences(settingsContext).getBoolean("in_app_sounds", true)) {
        final Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
          // A 200 ms vibration confirms an accepted scan.
          vibrator.vibrate(200L);
        }
      }

      dismiss();
    } else {
      // Only a rejected code cancels the progress dialog here; when a code is accepted, this
      // method leaves the dialog as it is.
      progressDialog.cancel();
      // Resume scanning
      // Setting the handler again and showing the preview re-arms scanning.
      mScannerView.resumeCameraPreview(this);
    }
  }

  private Bitmap encodeQrCode(final int qrCodeDimension, final int qrCodeMargin) {
    // The same content is encoded whatever size is requested, so the on-screen and shared codes
    // match.
    final String message = QrCodeContent.build(true);
    final QRCodeWriter qrCodeWriter = new QRCodeWriter();

    try {
      final ImmutableMap.Builder<EncodeHintType, Object> hintBuilder = new ImmutableMap.Builder<EncodeHintType, Object>()
        .put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
        .put(EncodeHintType.MARGIN, Integer.valueOf(qrCodeMargin));
      final ImmutableMap<EncodeHintType, Object> hintMap = hintBuilder.build();
      int width     = qrCodeDimension;
      int height    = qrCodeDimension;

      // The code is encoded at density-independent size and scaled up to keep modules crisp: with
      // density 2.0, a request of 504 becomes 252 and is scaled back to 504 at the end.
      final float density = getResources().getDisplayMetrics().density;
      // use the density-independent size when it is a whole number and scale up afterwards
      final BigDecimal wholeNumberTest = new BigDecimal(width / density);
      // A BigDecimal built from a whole-valued number has scale 0: 504 / 3.0 = 168 passes, while
      // 500 / 1.5 = 333.33 fails and is encoded at full size.
      if (wholeNumberTest.scale() == 0) {
        width = height = (int) (width / density);
      }

      final Bitmap scaledQRCode;
      final BarcodeFormat format = BarcodeFormat.QR_CODE;
      // The error correction level M and margin hints apply here, and a WriterException from this
      // call makes the method return null.
      final BitMatrix matrix = qrCodeWriter.encode(message, format, width, height, hintMap);
      final int matrixWidth = matrix.getWidth();
      final int matrixHeight = matrix.getHeight();
      // The bitmap takes the matrix's own dimensions, not the requested ones, and RGB_565 has no
      // alpha channel, which suits a black-and-white image.
      final Bitmap qrBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
      qrBitmap.eraseColor(Color.WHITE);

      // eraseColor has already made every pixel white, so only the set modules are painted black.
      for (int x = 0; x < matrixWidth; x++) {
        for (int y = 0; y < matrixHeight; y++) {
          if (matrix.get(x, y)) {
            qrBitmap.setPixel(x, y, Color.BLACK);
          }
        }
      }

      // height differs from the request only after the density reduction above; with density 1.0
      // the sizes match and nothing is scaled. Scaling without filtering keeps module edges sharp.
      if (height != qrCodeDimension) {
        // bit size was result of de-densifying
        scaledQRCode = Bitmap.createScaledBitmap(
          qrBitmap,
          qrCodeDimension,
          qrCodeDimension,
          false);
      } else {
        // 1:1 size
        scaledQRCode = qrBitmap;
      }

      return scaledQRCode;
    } catch (WriterException e) {
      // Callers receive null when encoding fails.
      e.printStackTrace();

      return null;
    }
  }
}
