/*
 * Shows a floating action button that opens the compose screen in a new activity when tapped.
 * ButterKnife wires the click to compose() once the view is inflated.
 */
package cm.confide.android.fragments.messaging;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;
import cm.confide.android.activities.messaging.ComposeActivity;

public class ComposeButtonFragment extends Fragment {

    /**
     * The framework recreates fragments through this public no-argument constructor, so it has to
     * stay.
     */
    public ComposeButtonFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_compose_button, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @OnClick(R.id.fab)
    public void compose() {
        Intent intent = new Intent(getActivity(), ComposeActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, these flags open each compose screen as its own document
            // task. Several compose screens can then exist at once as separate entries in recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
        }
        startActivity(intent);
    }
}
