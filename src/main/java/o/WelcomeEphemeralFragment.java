package o;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cm.confide.android.R;

/**
 * The welcome page that shows a message disappearing once it is read: startDemo() shows the
 * message, then fades it away.
 */
public class WelcomeEphemeralFragment extends Fragment {
    TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_ephemeral, container, false);
        messageText = view.findViewById(R.id.ephemeral_message_text);
        return view;
    }

    public void startDemo() {
        if (messageText == null) return;
        messageText.animate().cancel();
        messageText.setAlpha(1);
        messageText.animate().setStartDelay(1500).setDuration(2000).alpha(0);
    }
}
