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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cm.confide.android.R;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import core.Analytics;
import core.AppAlertDialog;
import core.AppSettings;
import core.AppVersion;
import core.BaseDialogFragment;
import core.BaseScannerView;
import core.BitGrid;
import core.CameraPermissionListener;
import core.CameraUtils;
import core.CodeFormat;
import core.CodeScannerView;
import core.ContextPermissions;
import core.EncodeException;
import core.EncodeHint;
import core.EntryArrayMap;
import core.ErrorCorrection;
import core.HintMap;
import core.Permissions;
import core.ProgressDialogs;
import core.QrCodeContent;
import core.QrCodeImageLoader;
import core.QrEncoder;
import core.QrScannerView;
import core.QrWriter;
import core.ResourceCloser;
import core.ScanResult;
import core.ScannedCodeHandler;
import core.ShareClickListener;
import core.SupportFragmentManager;

/**
 * Shows the user's own QR code and scans others. The scanner view delivers results to
 * handleResult.
 */
public class QRCodeDialog extends BaseDialogFragment implements QrScannerView.ResultHandler {
  @BindView(R.id.scanner_view) public CodeScannerView mScannerView;
  @BindView(R.id.qr_code) public ImageView mQRCodeImageView;

  /**
   * Builds a QR code bitmap of the given size without margin.
   */
  public static Bitmap createQrCodeBitmap(final QRCodeDialog dialog, final int size) {
    // A margin of 0 reaches the renderer as the quiet zone, so the code has no border.
    return dialog.encodeQrCode(size, 0);
  }

  /**
   * Saves the QR code with the logo in its center to a temporary file and shares it.
   */
  public static void shareQrCode(final QRCodeDialog dialog) {
    // 504 px with a 2-module margin. The logo drawn on top hides the center modules, so the code
    // stays scannable only through error correction (level M, set in encodeQrCode).
    final Bitmap qrBitmap = dialog.encodeQrCode(504, 2);
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Keeps the logo at its own pixel size instead of scaling it for screen density, so the
    // centering below uses real pixels.
    options.inScaled = false;
    final Bitmap logo = BitmapFactory.decodeResource(dialog.getResources(), 2130903040, options);
    final Canvas canvas = new Canvas(qrBitmap);
    // Centers the logo. For example, a 120 px logo on 504 px gives left = (504 - 120) / 2 = 192
    // and right = 312.
    final int left = (qrBitmap.getWidth() - logo.getWidth()) / 2;
    final int top = (qrBitmap.getHeight() - logo.getHeight()) / 2;
    final int right = left + logo.getWidth();
    final int bottom = top + logo.getHeight();
    canvas.drawBitmap(logo, null, new Rect(left, top, right, bottom), null);

    // Null when shared storage is unavailable; nothing is shared then.
    final File externalFilesDir = dialog.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    if (externalFilesDir == null) {
      return;
    }

    // The stream is registered with the closer, so the finally block closes it on every path,
    // including the early returns.
    final ResourceCloser closer = ResourceCloser.create();
    File file;
    try {
      file = File.createTempFile("confide-qrcode", ".png", externalFilesDir);
      file.deleteOnExit();
      final FileOutputStream stream = new FileOutputStream(file);
      closer.stack.addFirst(stream);
      if (!qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
        return;
      }
      stream.flush();
      // The file is made world-readable because the receiving app opens it through a plain file
      // URI.
      if (!file.setReadable(true, false)) {
        return;
      }
    } catch (Throwable e) {
      Crashlytics.logException(e);
      return;
    } finally {
      try {
        closer.close();
      } catch (IOException e) {
        Crashlytics.logException(e);
      }
    }

    final Intent intent = new Intent(Intent.ACTION_SEND);
    // Reached only when the try block completed, so file is set here.
    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    intent.setType("image/png");
    dialog.startActivity(Intent.createChooser(intent, dialog.getString(2131361969)));
  }

  /**
   * The dialog is shown, with no tag, before it is returned.
   */
  public static QRCodeDialog newInstance(final SupportFragmentManager fragmentManager) {
    final QRCodeDialog qrCodeDialog = new QRCodeDialog();
    qrCodeDialog.show(fragmentManager, null);

    return qrCodeDialog;
  }

  /**
   * Binding happens before the builder runs, so mScannerView and mQRCodeImageView are set by
   * onResume.
   */
  @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater inflater =
      (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.dialog_qr_code, null, false);
    ButterKnife.bind(this, view);

    final AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getActivity());
    builder.params.title = builder.params.context.getText(R.string.my_qr_code);
    builder.params.view = view;
    builder.params.viewLayoutResId = 0;
    builder.params.viewSpacingSpecified = false;
    builder.params.negativeButtonText = builder.params.context.getText(android.R.string.cancel);
    builder.params.negativeButtonListener = null;
    final ShareClickListener shareListener = new ShareClickListener(this);
    builder.params.positiveButtonText = builder.params.context.getText(R.string.button_share_external);
    builder.params.positiveButtonListener = shareListener;

    final AppAlertDialog alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(true);

    return alertDialog;
  }

  @Override public void onResume() {
    super.onResume();
    final Activity activity = getActivity();
    if (activity != null) {
      // Portrait is locked while visible. onPause resets it to unspecified.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    mScannerView.setResultHandler(this);
    mScannerView.setAutoFocus(true);

    // The camera starts only with permission. Otherwise the request result goes to
    // CameraPermissionListener.
    final boolean hasCameraPermission = ContextPermissions.check(
      AppVersion.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    if (hasCameraPermission) {
      mScannerView.startCamera(CameraUtils.getDefaultCameraId());
    } else {
      Permissions.Requester.request(getActivity(),
              false,
              new CameraPermissionListener(this),
              Manifest.permission.CAMERA);
    }
    // Posted to run on the UI thread after this method returns.
    mQRCodeImageView.post(new QrCodeImageLoader(this));
  }

  @Override public void onPause() {
    super.onPause();

    final Activity activity = getActivity();
    if (activity != null) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // Stop the camera and release it
    final BaseScannerView scannerView = mScannerView;
    // Order matters: stop the preview, detach the camera, release it, then null the wrapper so the
    // next onResume starts fresh.
    if (scannerView.cameraWrapper != null) {
      scannerView.preview.stopCameraPreview();
      scannerView.preview.setCamera(null, null);
      scannerView.cameraWrapper.camera.release();
      scannerView.cameraWrapper = null;
    }
    // The handler thread is quit only after the camera is released.
    if (scannerView.cameraHandlerThread != null) {
      scannerView.cameraHandlerThread.quit();
      scannerView.cameraHandlerThread = null;
    }
  }

  @Override public final void handleResult(final ScanResult result) {
    // The handler receives the progress dialog. On failure it is cancelled here and scanning
    // resumes.
    final AppAlertDialog progressDialog = ProgressDialogs.show(getContext());
    final String contents = result.text;
    if (ScannedCodeHandler.handle(getContext(), contents, progressDialog)) {
      Analytics.trackEvent("QR Code Scanned");

      final AppSettings settings = AppSettings.getInstance();
      // Settings must carry a context before preferences can be read.
      if (settings.context == null) {
        throw new NullPointerException();
      }
      // Vibration follows the in_app_sounds setting, which defaults to on.
      if (PreferenceManager.getDefaultSharedPreferences(settings.context).getBoolean("in_app_sounds", true)) {
        final Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
          vibrator.vibrate(200L);
        }
      }

      dismiss();
    } else {
      progressDialog.cancel();
      // Resume scanning
      final CodeScannerView scannerView = mScannerView;
      // Setting the handler again and showing the preview re-arms scanning. The preview may be
      // null.
      scannerView.resultHandler = this;
      if (scannerView.preview != null) {
        scannerView.preview.showCameraPreview();
      }
    }
  }

  /**
   * Returns null when encoding fails.
   */
  private Bitmap encodeQrCode(final int qrCodeDimension, final int qrCodeMargin) {
    final String message = QrCodeContent.build(true);
    final QrWriter qrCodeWriter = new QrWriter();

    try {
      final HintMap.Builder hintBuilder = new HintMap.Builder<>()
        .put(EncodeHint.ERROR_CORRECTION, ErrorCorrection.M)
        .put(EncodeHint.MARGIN, Integer.valueOf(qrCodeMargin));
      hintBuilder.entriesUsed = true;
      final EntryArrayMap hintMap = EntryArrayMap.fromEntryArray(hintBuilder.size, hintBuilder.entries);
      int width     = qrCodeDimension;
      int height    = qrCodeDimension;

      // When the density-independent size is whole, the code is encoded at that size and scaled up
      // later. For example, 504 at density 2.0 gives 252, which is scaled back to 504. At density
      // 2.75, 504 / 2.75 is not whole, so the full 504 is encoded.
      final float density = getResources().getDisplayMetrics().density;
      // use the density-independent size when it is a whole number and scale up afterwards
      final BigDecimal wholeNumberTest = new BigDecimal(width / density);
      if (wholeNumberTest.scale() == 0) {
        width = height = (int) (width / density);
      }

      final Bitmap scaledQRCode;
      final CodeFormat format = CodeFormat.QR_CODE;
      final BitGrid matrix = qrCodeM(message, width, height, hintMap, format);
      final int matrixWidth = matrix.width;
      final int matrixHeight = matrix.height;
      // RGB_565 has no alpha. The white fill is the background, and each set bit paints one black
      // pixel.
      final Bitmap qrBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.RGB_565);
      qrBitmap.eraseColor(Color.WHITE);

      for (int x = 0; x < matrixWidth; x++) {
        for (int y = 0; y < matrixHeight; y++) {
          // Bits are packed 32 per int, row by row. With rowSize 2, x = 40, y = 3 gives index 1 +
          // 6 = 7 and bit 8.
          final int index = x / 32 + matrix.rowSize * y;
          final int getBit = (matrix.bits[index] >>> (x & 0x1f)) & 1;
          if (getBit != 0) {
            qrBitmap.setPixel(x, y, Color.BLACK);
          }
        }
      }

      // height differs only after the density branch. Scaling without filtering keeps module edges
      // hard.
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
    } catch (EncodeException e) {
      e.printStackTrace();

      return null;
    }
  }

  private BitGrid qrCodeM(final String message,
                                   final int width,
                                   final int height,
                                   final EntryArrayMap hints,
                                   final CodeFormat format) throws EncodeException {
    if (message.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != CodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
        "Requested dimensions are too small: " + width + 'x' +
          height);
    }

    // Defaults are L and 4 when hints lack them. encodeQrCode always supplies both, so its M and
    // margin win. The margin is parsed from its string form.
    ErrorCorrection errorCorrectionLevel = ErrorCorrection.L;
    int quietZone = 4;
    if (hints != null) {
      if (hints.containsKey(EncodeHint.ERROR_CORRECTION)) {
        errorCorrectionLevel = ErrorCorrection.valueOf(hints.get(EncodeHint.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHint.MARGIN)) {
        quietZone = Integer.parseInt(hints.get(EncodeHint.MARGIN).toString());
      }
    }

    return QrWriter.renderResult(QrEncoder.encode(message, errorCorrectionLevel, hints), width, height, quietZone);
  }
}
