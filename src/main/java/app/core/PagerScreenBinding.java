/*
 * View binding for a screen built around a ViewPager2 with a TabLayout. It also holds the root
 * ConstraintLayout, an image view and a MaterialButton. The constructor only stores the references
 * it is given and does not inflate or look up any views itself.
 */
package app.core;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class PagerScreenBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView pagerNextImage;

  @NonNull
  public final ViewPager2 pagerViewPager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialButton textView26;

  public PagerScreenBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView pagerNextImage,
      @NonNull ViewPager2 pagerViewPager, @NonNull TabLayout tabLayout,
      @NonNull MaterialButton textView26) {
    this.rootView = rootView;
    this.pagerNextImage = pagerNextImage;
    this.pagerViewPager = pagerViewPager;
    this.tabLayout = tabLayout;
    this.textView26 = textView26;
  }

}
