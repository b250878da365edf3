package o;

import cm.confide.android.fragments.intro.MultiRecipientPickerFragment;

/** The keyboard's action in the picker's search field: the first match is picked. */
public final class RecipientActionListener implements Runnable {
    private final MultiRecipientPickerFragment fragment;

    public RecipientActionListener(MultiRecipientPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RecipientPickerFragment picker = MultiRecipientPickerFragment.getRecipientsFragment(fragment);
        if (picker != null) picker.pickFirst();
    }
}
