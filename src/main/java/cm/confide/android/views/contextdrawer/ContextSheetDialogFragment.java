/*
 * Builds the bottom sheet that lists a thread's conversation context. It looks up the thread named
 * by the THREAD_ID_EXTRA argument, then asks ThreadSender for its send state. From that state it
 * writes one line per participant and one line per pending participant into a single text view. It
 * hosts ConversationContextSettingsFragment as a child fragment for the on/off setting.
 */
package cm.confide.android.views.contextdrawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.core.ThreadSender;
import app.core.ThreadState;

import cm.confide.android.R;
import cm.confide.android.fragments.settings.ConversationContextSettingsFragment;
import cm.confide.android.model.Thread;
import cm.confide.android.model.ThreadParticipant;

/**
 * The conversation-context sheet of a thread (argument THREAD_ID_EXTRA): who takes part in the
 * conversation and who has yet to join, with the setting that turns the context on or off.
 */
public class ContextSheetDialogFragment extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_context_sheet, container, false);
        Thread thread = ThreadSender.INSTANCE.findThread(requireArguments().getString("THREAD_ID_EXTRA"));
        ThreadState state = ThreadSender.INSTANCE.threadSendState(thread);
        StringBuilder text = new StringBuilder();
        // With no send state the text stays empty, so the sheet shows only the settings. Joined
        // participants come first, then pending ones. The final trim drops the trailing newline.
        if (state != null) {
            for (ThreadParticipant participant : state.participants) {
                text.append(participant.getDisplayName()).append('\n');
            }
            for (ThreadParticipant participant : state.pendingParticipants) {
                text.append(getString(R.string.conversation_context_pending, participant.getDisplayName())).append('\n');
            }
        }
        ((TextView) view.findViewById(R.id.context_sheet_text)).setText(text.toString().trim());
        // On recreation the child fragment manager restores the settings fragment by itself, so
        // adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.context_sheet_settings, new ConversationContextSettingsFragment()).commit();
        }
        return view;
    }
}
