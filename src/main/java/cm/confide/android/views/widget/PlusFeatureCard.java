/*
 * Builds a card view that inflates its own layout into itself and binds the title text and
 * subscribe buttons, so callers can set the title from a string resource and route purchase clicks
 * to a listener.
 */
package cm.confide.android.views.widget;

import android.content.Context;
import androidx.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cm.confide.android.R;
import cm.confide.android.views.plus.PlusSubscribeButtons;

public class PlusFeatureCard extends FrameLayout {

    @BindView(R.id.title) TextView titleTextView;

    @BindView(R.id.subscribe_buttons) PlusSubscribeButtons plusSubscribeButtons;

    public PlusFeatureCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflation must come before binding, because the title and button views only exist as
        // children of this card once the layout is attached.
        LayoutInflater.from(getContext()).inflate(R.layout.include_plus_feature_card, this);
        ButterKnife.bind(this);
    }

    public void setTitle(@StringRes int titleRes) {
        titleTextView.setText(titleRes);
    }

    public void setPurchaseHandler(PlusSubscribeButtons.ClickListener clickListener) {
        plusSubscribeButtons.setClickListener(clickListener);
    }
}
