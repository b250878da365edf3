/*
 * Connects a PlusFeaturesView to its inflated views. The constructor looks up the two feature rows
 * into the target's fields and puts debounced click listeners on three info buttons, which forward
 * to the target's handlers. unbind undoes all of this and can run only once, because it clears
 * target first and a second call then throws IllegalStateException.
 */
package cm.confide.android.plus;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cm.confide.android.R;

public class PlusFeaturesView_ViewBinding implements Unbinder {
  private PlusFeaturesView target;

  public PlusFeaturesView_ViewBinding(PlusFeaturesView target, View view) {
    this.target = target;

    // findRequiredView throws if the id is missing, and the quoted description names the field or
    // method in the error message.
    target.unlimitedAttachmentsFeatureView = Utils.findRequiredView(view, R.id.feature_unlimited_attachments, "field 'unlimitedAttachmentsFeatureView'");
    target.stickersFeatureView = Utils.findRequiredView(view, R.id.feature_stickers, "field 'stickersFeatureView'");
    unlimitedAttachmentsInfoButton = Utils.findRequiredView(view, R.id.info_unlimited_attachments, "method 'unlimitedAttachmentsInfo'");
    // DebouncingOnClickListener ignores a repeat click until its posted re-enable runs, so a fast
    // double tap does not open two popups.
    unlimitedAttachmentsInfoButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unlimitedAttachmentsInfo();
      }
    });

    retractInfoButton = Utils.findRequiredView(view, R.id.info_retract, "method 'retractInfo'");
    retractInfoButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retractInfo();
      }
    });

    darkThemeInfoButton = Utils.findRequiredView(view, R.id.info_dark_theme, "method 'darkThemeInfo'");
    darkThemeInfoButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.darkThemeInfo();
      }
    });
  }

  @Override
  public void unbind() {
    PlusFeaturesView target = this.target;
    // The check runs before anything is nulled, so a second unbind fails here and does not
    // dereference the buttons that were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unlimitedAttachmentsFeatureView = null;
    target.stickersFeatureView = null;

    // Removing the listeners drops their captured references to target.
    unlimitedAttachmentsInfoButton.setOnClickListener(null);
    unlimitedAttachmentsInfoButton = null;
    retractInfoButton.setOnClickListener(null);
    retractInfoButton = null;
    darkThemeInfoButton.setOnClickListener(null);
    darkThemeInfoButton = null;
  }

  /**
   * These fields are kept only so that unbind can remove the listeners that were set on these
   * views.
   */
  private View unlimitedAttachmentsInfoButton;
  private View retractInfoButton;
  private View darkThemeInfoButton;
}
