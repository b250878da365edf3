package cm.confide.android.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;

import core.AppAlertDialog;
import core.DarkThemeInfoDismissListener;
import core.RetractInfoOkListener;
import core.SupportActionBar;

/**
 * Container class for the Confide+ features.
 */
public class PlusFeaturesView extends LinearLayout {

  @BindView(R.id.feature_unlimited_attachments)
  View unlimitedAttachmentsFeatureView;

  @BindView(R.id.feature_stickers)
  View stickersFeatureView;

  /**
   * Every constructor ends in initView(), so the layout is inflated and bound whichever way the
   * view is created.
   */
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
    // Inflating with this as the root attaches the layout's children to this LinearLayout. Binding
    // must come after, or the @BindView fields find nothing.
    final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_plus_features, this);
    ButterKnife.bind(this);

    // Either the unlimited attachments feature or the stickers feature is shown, never both
    final boolean showUnlifmiteAttachmentsFeature = rootView.isInEditMode()
      || SupportActionBar.FeatureFlags.isUnlimitedAttachmentsEnabled();
    // In the layout editor the flag is never consulted, so the preview always shows unlimited
    // attachments.
    unlimitedAttachmentsFeatureView.setVisibility(showUnlifmiteAttachmentsFeature ? VISIBLE : GONE);
    stickersFeatureView.setVisibility(showUnlifmiteAttachmentsFeature ? GONE : VISIBLE);
  }

  /**
   * Info popup for unlimited attachments. Its OK button gets no listener of its own.
   */
  @OnClick(R.id.info_unlimited_attachments)
  public void unlimitedAttachmentsInfo() {
    final AppAlertDialog.Builder unlimitedAttachmentsInfoPopupBuilder = new AppAlertDialog.Builder(getContext());
    unlimitedAttachmentsInfoPopupBuilder.params.title =
      unlimitedAttachmentsInfoPopupBuilder.params.context.getText(R.string.unlimited_attachments);
    unlimitedAttachmentsInfoPopupBuilder.params.message =
      unlimitedAttachmentsInfoPopupBuilder.params.context.getText(R.string.unlimited_attachments_instructions);
    unlimitedAttachmentsInfoPopupBuilder.params.positiveButtonText =
      unlimitedAttachmentsInfoPopupBuilder.params.context.getText(android.R.string.ok);
    unlimitedAttachmentsInfoPopupBuilder.params.positiveButtonListener = null;
    unlimitedAttachmentsInfoPopupBuilder.create().show();
  }

  /**
   * Info popup for retract. OK is handled by RetractInfoOkListener, which is given this view.
   */
  @OnClick(R.id.info_retract)
  public void retractInfo() {
    final AppAlertDialog.Builder retractInfoPopupBuilder = new AppAlertDialog.Builder(getContext());
    retractInfoPopupBuilder.params.title = retractInfoPopupBuilder.params.context.getText(R.string.retract);
    retractInfoPopupBuilder.params.message =
      retractInfoPopupBuilder.params.context.getText(R.string.retract_instructions);
    final RetractInfoOkListener okListener = new RetractInfoOkListener(this);
    retractInfoPopupBuilder.params.positiveButtonText =
      retractInfoPopupBuilder.params.context.getText(android.R.string.ok);
    retractInfoPopupBuilder.params.positiveButtonListener = okListener;
    retractInfoPopupBuilder.create().show();
  }

  /**
   * Inflated without a parent because the dialog hosts it. The click listener is set only after
   * show(), because it needs the popup instance that create() returns.
   */
  @OnClick(R.id.info_dark_theme)
  public void darkThemeInfo() {
    final View darkthemeInfoView = LayoutInflater
      .from(getContext())
      .inflate(R.layout.view_popup_dark_theme_instructions, null);

    final AppAlertDialog.Builder darkThemeInfoPopupBuilder = new AppAlertDialog.Builder(getContext());
    darkThemeInfoPopupBuilder.params.view = darkthemeInfoView;
    // A ready view is supplied, so no layout resource id is given and no custom spacing is
    // applied.
    darkThemeInfoPopupBuilder.params.viewLayoutResId = 0;
    darkThemeInfoPopupBuilder.params.viewSpacingSpecified = false;
    final AppAlertDialog darkThemeInfoPopup = darkThemeInfoPopupBuilder.create();
    darkThemeInfoPopup.show();

    darkthemeInfoView.setOnClickListener(new DarkThemeInfoDismissListener(this, darkThemeInfoPopup));
  }
}
