/*
 * Looks up the scanner view and image view of QRCodeDialog in the given hierarchy and assigns them
 * to its fields, checking the type of each; unbind clears both fields and can run only once.
 */
package cm.confide.android.views.qrcode;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cm.confide.android.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeDialog_ViewBinding implements Unbinder {
  private QRCodeDialog target;

  public QRCodeDialog_ViewBinding(QRCodeDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class, naming the
    // field in the message.
    target.mScannerView = Utils.findRequiredViewAsType(source, R.id.scanner_view, "field 'mScannerView'", ZXingScannerView.class);
    target.mQRCodeImageView = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'mQRCodeImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    QRCodeDialog target = this.target;
    // Clearing target first makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScannerView = null;
    target.mQRCodeImageView = null;
  }
}
