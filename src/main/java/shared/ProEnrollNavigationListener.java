package shared;

import android.view.View;

import cm.confide.android.activities.intro.ProEnrollActivity;

/** The toolbar's up arrow: back one stage, or out of the flow from the first one. */
public final class ProEnrollNavigationListener implements View.OnClickListener {
    private final ProEnrollActivity activity;

    public ProEnrollNavigationListener(ProEnrollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            ProEnrollActivity.goBack(activity);
        }
    }
}
