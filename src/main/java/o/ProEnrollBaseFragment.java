package o;

import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import shared.ProEnrollListener;

/**
 * A stage of the pro enroll flow: its stage number (ProEnrollActivity.Stage), its title on the
 * host's toolbar, and its errors shown through the host.
 */
public class ProEnrollBaseFragment extends Fragment {
    /** Shows an error to the user. */
    public interface ErrorDisplay {
        void showError(String message);
    }

    public int stage;
    protected ErrorDisplay errorDisplay;

    protected boolean shouldShowTitle() {
        return true;
    }

    protected String getTitle() {
        return getString(cm.confide.android.R.string.pro_enroll_title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProEnrollListener) {
            final ProEnrollListener host = (ProEnrollListener) context;
            errorDisplay = new ErrorDisplay() {
                @Override
                public void showError(String message) {
                    host.showMessage(message);
                }
            };
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(shouldShowTitle());
            if (shouldShowTitle()) bar.setTitle(getTitle());
        }
    }

    /** The host of this stage. */
    protected ProEnrollListener host() {
        return (ProEnrollListener) getActivity();
    }
}
