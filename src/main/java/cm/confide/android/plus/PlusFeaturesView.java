/*
 * Inflates a list of subscription features into this LinearLayout and connects its info buttons to
 * popups. Each constructor calls initView, which inflates the layout with this view as parent,
 * binds the annotated fields through ButterKnife, and then chooses which of the two feature rows
 * is visible. Each info-button click builds and shows a new AlertDialog and keeps no reference to
 * it afterwards.
 */
package cm.confide.android.plus;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;

import app.FeatureFlags;

/**
 * Container class for the Confide+ features.
 */
public class PlusFeaturesView extends LinearLayout {

  /**
   * Filled in by ButterKnife.bind in initView, so it is null until that call has run.
   */
  @BindView(R.id.feature_unlimited_attachments)
  View unlimitedAttachmentsFeatureView;

  /**
   * Visible exactly when the unlimited-attachments row is hidden, and hidden when that row is
   * visible.
   */
  @BindView(R.id.feature_stickers)
  View stickersFeatureView;

  public PlusFeaturesView(final Context context) {
    super(context);
    initView();
  }

  public PlusFeaturesView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public PlusFeaturesView(final Context context,
                          final AttributeSet attrs,
                          final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    // Passing this as root attaches the layout's children to this view, and it must come before
    // bind so the bound ids exist.
    final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_plus_features, this);
    ButterKnife.bind(this);

    // Either the unlimited attachments feature or the stickers feature is shown, never both
    final boolean showUnlimitedAttachmentsFeature = rootView.isInEditMode()
      || FeatureFlags.isUnlimitedAttachmentsEnabled();
    // In the layout editor isInEditMode is true, so the preview always shows the attachments row
    // and the || short-circuit never reads FeatureFlags.
    unlimitedAttachmentsFeatureView.setVisibility(showUnlimitedAttachmentsFeature ? VISIBLE : GONE);
    stickersFeatureView.setVisibility(showUnlimitedAttachmentsFeature ? GONE : VISIBLE);
  }

  @OnClick(R.id.info_unlimited_attachments)
  public void unlimitedAttachmentsInfo() {
    // The OK button has no listener, so tapping it only closes the dialog.
    final AlertDialog.Builder unlimitedAttachmentsInfoPopupBuilder = new AlertDialog.Builder(getContext());
    unlimitedAttachmentsInfoPopupBuilder.setTitle(R.string.unlimited_attachments);
    unlimitedAttachmentsInfoPopupBuilder.setMessage(R.string.unlimited_attachments_instructions);
    unlimitedAttachmentsInfoPopupBuilder.setPositiveButton(android.R.string.ok, null);
    unlimitedAttachmentsInfoPopupBuilder.create().show();
  }

  /**
   * Info popup for retract. OK dismisses it.
   */
  @OnClick(R.id.info_retract)
  public void retractInfo() {
    final AlertDialog.Builder retractInfoPopupBuilder = new AlertDialog.Builder(getContext());
    retractInfoPopupBuilder.setTitle(R.string.retract);
    retractInfoPopupBuilder.setMessage(R.string.retract_instructions);
    final DialogInterface.OnClickListener okListener = (dialog, which) -> dialog.dismiss();
    retractInfoPopupBuilder.setPositiveButton(android.R.string.ok, okListener);
    retractInfoPopupBuilder.create().show();
  }

  @OnClick(R.id.info_dark_theme)
  public void darkThemeInfo() {
    // Inflated with a null parent because the dialog hosts the view, so layout params on the root
    // element are not applied.
    final View darkthemeInfoView = LayoutInflater
      .from(getContext())
      .inflate(R.layout.view_popup_dark_theme_instructions, null);

    final AlertDialog.Builder darkThemeInfoPopupBuilder = new AlertDialog.Builder(getContext());
    darkThemeInfoPopupBuilder.setView(darkthemeInfoView);
    final AlertDialog darkThemeInfoPopup = darkThemeInfoPopupBuilder.create();
    darkThemeInfoPopup.show();

    // The listener is attached after show and captures the created dialog; tapping anywhere on the
    // content closes it because this popup has no buttons.
    darkthemeInfoView.setOnClickListener(v -> darkThemeInfoPopup.dismiss());
  }
}
