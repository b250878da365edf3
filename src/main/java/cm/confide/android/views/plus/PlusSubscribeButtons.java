/*
 * Inflates a monthly and a yearly button into this layout and maps each click to the matching
 * BillingManager SKU. A click goes to the single registered ClickListener. YearlyButtonHandler
 * lets the caller relabel the yearly button after inflation.
 */
package cm.confide.android.views.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import app.BillingManager;

import cm.confide.android.R;

/**
 * The monthly and yearly Plus buttons; a click hands the plan's SKU to the click listener.
 */
public class PlusSubscribeButtons extends LinearLayout {
    public interface ClickListener {
        void onSubscribeClicked(String sku);
    }

    /** Labels the yearly button as the better buy. */
    public static class YearlyButtonHandler {
        private final Context context;

        public YearlyButtonHandler(Context context) {
            this.context = context;
        }

        public void customize(Button yearlyButton) {
            yearlyButton.setText(context.getString(R.string.plus_subscribe_yearly_best_value));
        }
    }

    private final Button yearlyButton;
    private ClickListener clickListener;

    public PlusSubscribeButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_plus_subscribe_buttons, this);
        yearlyButton = findViewById(R.id.subscribe_yearly);
        // The lambdas read clickListener at click time, so a listener set later still receives
        // clicks.
        findViewById(R.id.subscribe_monthly).setOnClickListener(v -> click(BillingManager.SKU_MONTHLY));
        yearlyButton.setOnClickListener(v -> click(BillingManager.SKU_YEARLY));
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The handler runs at once on the already inflated button, so a later setText elsewhere
     * overrides it.
     */
    public void setCustomizeYearlyButtonHandler(YearlyButtonHandler handler) {
        handler.customize(yearlyButton);
    }

    /**
     * Until setClickListener is called, or after it is called with null, clicks are dropped.
     */
    private void click(String sku) {
        if (clickListener != null) clickListener.onSubscribeClicked(sku);
    }
}
