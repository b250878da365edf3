/*
 * Hosts a ViewMessageFragment as a child fragment showing the welcome title, and shows or hides a
 * swipe hint so that it follows that child's shouldShowSwipeText state. On first creation the
 * child is built, given its flags and added under a fixed tag. After recreation the same child
 * instance is looked up from the saved-state bundle, where onSaveInstanceState stores it only
 * while the child manager still holds it under that tag. The two Listener callbacks both re-check
 * the hint, and they differ only in whether showing it fades in.
 */
package cm.confide.android;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.InjectedView;
import common.ViewInjection;

public class WelcomeWandFragment extends Fragment implements ViewMessageFragment.Listener {
  /**
   * Tag used both for the child transaction and as the saved-state bundle key, so the save and
   * restore paths must use the same value.
   */
  private static String viewMessageTag = "VIEW_MESSAGE_FRAGMENT_STATE";

  @InjectedView
  TextView mSwipeTextView;
  ViewMessageFragment messageFragment;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome_wand, container, false);
    ViewInjection.inject(this, view);

    // A null bundle means a first creation, so the child is built here; otherwise the child
    // manager already recreated it and only the reference is recovered.
    if (savedInstanceState == null) {
      messageFragment = ViewMessageFragment.newInstance(getString(R.string.welcome_wand_title));
      // Sets the flag in the arguments bundle from newInstance before the transaction is
      // committed.
      messageFragment.getArguments().putBoolean("HIDE_FOOTER_BUTTONS_KEY", true);
      getChildFragmentManager().beginTransaction()
          .add(R.id.view_message_container, messageFragment, viewMessageTag)
          .commit();

      messageFragment.embedded = true;
    } else {
      // Resolves the reference stored by onSaveInstanceState; it is null when nothing was saved
      // under the tag.
      messageFragment = (ViewMessageFragment) getChildFragmentManager()
          .getFragment(savedInstanceState, viewMessageTag);
    }

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    FragmentManager fragmentManager = getChildFragmentManager();

    // Saves the reference only when the fragment registered under the tag is this exact instance,
    // so a stale or replaced reference is never written to the bundle.
    if (messageFragment != null && fragmentManager.findFragmentByTag(viewMessageTag) != null) {
      if (fragmentManager.findFragmentByTag(viewMessageTag) == messageFragment) {
        fragmentManager.putFragment(outState, viewMessageTag, messageFragment);
      }
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onSwipeTextHidden() {
    updateSwipeTextVisibility(false);
  }

  @Override
  public final void onSwipeTextShown() {
    updateSwipeTextVisibility(true);
  }

  /**
   * Acts only when the wanted visibility differs from the current one. INVISIBLE keeps the hint's
   * layout space. A fade from alpha 0 to 1 over 1000 ms runs only when the hint turns visible and
   * animateIfVisible is true, so onSwipeTextHidden shows it without a fade.
   */
  private void updateSwipeTextVisibility(boolean animateIfVisible) {
    int visible = messageFragment.shouldShowSwipeText() ? View.VISIBLE : View.INVISIBLE;

    if (visible != mSwipeTextView.getVisibility()) {
      if (visible == View.VISIBLE && animateIfVisible) {
        // Alpha is reset before the view becomes visible so the first drawn frame is transparent,
        // not fully opaque.
        mSwipeTextView.setAlpha(0);
      }
      mSwipeTextView.setVisibility(visible);
      if (visible == View.VISIBLE && animateIfVisible) {
        mSwipeTextView.animate().setDuration(1000).alpha(1);
      }
    }
  }
}
