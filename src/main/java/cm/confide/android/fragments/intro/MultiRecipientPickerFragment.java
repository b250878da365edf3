/*
 * Lets the user choose several recipients through a child RecipientPickerFragment in MULTIPLE
 * mode. Above the picker sits a text field, and below it a compose footer that appears once enough
 * recipients are selected. The host activity must implement RecipientsCallback: onAttach casts the
 * activity to it, and send() hands it the chosen participants and groups. While resumed, the
 * fragment is registered on Events.bus, so each picked contact clears the text and refreshes the
 * footer. send() puts the current user in first, then splits the selection into users, which
 * become participants, and groups.
 */
package cm.confide.android.fragments.intro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cm.confide.android.R;
import cm.confide.android.model.Group;
import cm.confide.android.model.ThreadParticipant;
import cm.confide.android.model.User;
import cm.confide.android.model.UserOrGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.core.Events;
import o.CollectionUtils;
import o.EditorActionAdapter;
import cm.confide.android.App;
import o.ParticipantHelper;
import o.RecipientActionListener;
import o.RecipientPickerFragment;
import o.RecipientPickerOptions;
import o.RecipientTextWatcher;
import o.RegisterRunnable;
import o.SessionTracker;
import com.squareup.otto.Subscribe;
import o.TooltipAlignment;
import o.TooltipPosition;
import o.TooltipStyle;
import o.TourHelper;
import o.TourStep;

public class MultiRecipientPickerFragment extends Fragment {
  @BindView(R.id.recipient_text) EditText mRecipientText;
  @BindView(R.id.compose_footer) View     mComposeFooter;

  private RecipientPickerFragment   recipientsFragment;
  private RecipientsCallback        callback;
  /**
   * Gives code that holds only this fragment access to the child picker; the value stays null
   * until onViewCreated has run.
   */
  public static RecipientPickerFragment getRecipientsFragment(MultiRecipientPickerFragment f) {
    return f.recipientsFragment;
  }
  public MultiRecipientPickerFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The cast fails as soon as the fragment attaches to a host that lacks RecipientsCallback,
    // with a message naming the activity, rather than failing later when send() uses the callback.
    try {
      callback = (RecipientsCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement RecipientsCallback");
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_multi_recipient_picker, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // On first creation the picker is built and added under a fixed tag. After a restore, the
    // child fragment manager has already recreated it, so it is looked up by the same tag instead
    // of a second copy being added.
    if (savedInstanceState == null) {
      recipientsFragment = RecipientPickerFragment.newInstance(RecipientPickerOptions.Mode.MULTIPLE);
      getChildFragmentManager().beginTransaction().add(R.id.picker_fragment, recipientsFragment,
          "RECIPIENTS_FRAGMENT_TAG").commit();
    } else {
      recipientsFragment = (RecipientPickerFragment) getChildFragmentManager()
          .findFragmentByTag("RECIPIENTS_FRAGMENT_TAG");
    }

    mRecipientText.setTypeface(o.Typefaces.getDefault());
    mRecipientText.addTextChangedListener(new RecipientTextWatcher(MultiRecipientPickerFragment.this));
    mRecipientText.setOnEditorActionListener(new EditorActionAdapter(new RecipientActionListener(MultiRecipientPickerFragment.this)));
    mRecipientText.requestFocus();
  }

  @Override public void onResume() {
    super.onResume();

    // Registration always happens on the main thread.
    final Events.MainThreadBus bus = Events.bus;
    Runnable register = new RegisterRunnable(bus, this);
    // On the main looper the registration runs at once; from any other thread it is posted to the
    // bus handler and runs later.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      register.run();
    } else {
      bus.handler.post(register);
    }

    SessionTracker.trackResume();

    // The footer is recomputed on each resume because contactPicked events are not delivered while
    // the fragment is paused and unregistered.
    updateComposeFooter();

    // The first-time compose tooltip is anchored to the text field, so it is only requested while
    // that field is visible.
    if (mRecipientText.getVisibility() == View.VISIBLE) {
      TourHelper.show(mRecipientText,
          getString(R.string.tour_tooltip_recipient_picker),
          TourStep.TOUR_STEP_FIRST_TIME_COMPOSE,
          TooltipPosition.TOP,
          TooltipAlignment.START,
          TooltipStyle.LIGHT,
          getActivity());
    }
  }

  @Override public void onPause() {
    // Unregistering here pairs with the registration in onResume, so bus events reach this
    // fragment only while it is resumed.
    Events.bus.unregister(this);

    super.onPause();
  }

  @Subscribe public void contactPicked(Events.ContactPicked event) {
    // Events without a contact are ignored, leaving the typed text in place.
    if (event != null && event.contact != null) {
      // Clear the recipient text if a contact is selected.
      mRecipientText.setText("");
      updateComposeFooter();
    }
  }

  private void updateComposeFooter() {
    final Bundle arguments = getArguments();
    // The minimum comes from the MIN_NUM_SELECTED_RECIPIENTS_ARG argument and defaults to 1 when
    // there are no arguments or the key is absent. Example: with a minimum of 3 and 2 of 5
    // available selected, the footer stays hidden; with 2 of 2 selected, the all-selected rule
    // below shows it.
    int minSelectedRecipients = arguments == null ? 1 :
        arguments.getInt("MIN_NUM_SELECTED_RECIPIENTS_ARG", 1);
    final RecipientPickerFragment picker = recipientsFragment;
    // A missing adapter or selection counts as zero recipients, which hides the footer for any
    // minimum of 1 or more.
    Set<UserOrGroup> recipients = picker.adapter != null && picker.adapter.selection != null
        ? CollectionUtils.toSet(picker.adapter.selection) : new HashSet<UserOrGroup>();
    final int recipientCount = recipients.size();
    boolean visible = recipientCount >= minSelectedRecipients;
    // The footer is also shown once every contact and group has been selected.
    if (!visible && (recipientCount > 0)) {
      if (recipientCount >= picker.adapter.all.size()) {
        visible = true;
      }
    }
    // GONE rather than INVISIBLE, so the hidden footer takes no layout space.
    mComposeFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.send) public void send() {
    final RecipientPickerFragment picker = recipientsFragment;
    final Set<UserOrGroup> recipients = picker.adapter != null && picker.adapter.selection != null
        ? CollectionUtils.toSet(picker.adapter.selection) : new HashSet<UserOrGroup>();

    // An empty selection sends nothing, and the callback is not called.
    if (recipients.isEmpty())
      return;

    final App session = App.getInstance();
    final User profile = App.instance == null ? null : session.currentUser;
    // A signed-in user is required: with no App instance or no current user, this throws
    // NullPointerException.
    if (profile == null) throw new NullPointerException();
    final HashSet<ThreadParticipant> threadParticipants = new HashSet<ThreadParticipant>(
        ParticipantHelper.capacityFor(1));
    // The sender's own participant is added before any selected user, so the set always contains
    // the current user.
    final ThreadParticipant[] threadParticipantArray = new ThreadParticipant[] {
        profile.toParticipant()
    };
    Collections.addAll(threadParticipants, threadParticipantArray);
    HashSet<Group> groups = new HashSet<Group>();
    // Recipients that are neither a User nor a Group are dropped.
    for (UserOrGroup recipient : recipients) {
      if (recipient instanceof User) {
        threadParticipants.add(recipient.getUser().toParticipant());
      } else if (recipient instanceof Group) {
        groups.add(recipient.asGroup());
      }
    }

    // callback is the activity cast in onAttach.
    callback.onRecipientsChosen(threadParticipants, groups);
  }

  /**
   * Implemented by the host activity. The first set holds ThreadParticipant values (the current
   * user plus the selected users); the second holds the selected Group values. Both are declared
   * as raw HashSet.
   */
  public interface RecipientsCallback {
    void onRecipientsChosen(HashSet  participants, HashSet  groups);
  }
}
