/*
 * Preference dialog that lists notification sounds, plays a preview when an entry is tapped, and
 * saves the chosen URI to a LocalRingtonePreference. onPrepareDialogBuilder builds an ordered
 * label-to-URI map and its click handler keeps the pick in selectedRingtoneUri and the playing
 * sound in previewRingtone. onDialogClosed stops any preview and persists the pick only on a
 * positive close.
 */
package app.core;

import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import cm.confide.android.R;
import cm.confide.android.settings.ringtone.LocalRingtonePreference;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class RingtonePreferenceDialog extends PreferenceDialogFragmentCompat
{
	/**
	 * Holds the URI string of the current pick. It is seeded from the preference, updated on each
	 * tap, and read when the dialog closes.
	 */
	public String selectedRingtoneUri;
	public Ringtone previewRingtone;

	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		// The preview is stopped on every close, positive or not, so it does not outlive the
		// dialog.
		if( previewRingtone != null )
			previewRingtone.stop();

		LocalRingtonePreference pref = (LocalRingtonePreference) getPreference();

		// A cancelled dialog or a value rejected by isValidValue leaves the stored preference
		// untouched.
		if( positiveResult && pref.isValidValue(selectedRingtoneUri) )
		{
			pref.persistValue(pref.ringtoneUri = selectedRingtoneUri);

			// notifyChanged tells the preference's listeners that its value changed.
			pref.notifyChanged();
		}
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder dialog)
	{
		// Insertion order becomes list order: the bundled sound, the system default, silent, then
		// the sorted system sounds. Titles are the keys, so a later entry with an equal title
		// replaces the earlier URI but keeps its earlier position.
		final Map<String, Uri> ringtones = new LinkedHashMap<>();

		ringtones.put("Acme Message", SoundResolver.resolve(getContext(), R.raw.sound_message_received));

		// A SecurityException while reading the default notification sound only drops that one
		// entry.
		try
		{
			Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			if( defaultRingtoneUri != null )
			{
				Ringtone defaultRingtone = RingtoneManager.getRingtone(getContext(), defaultRingtoneUri);

				if( defaultRingtone != null )
					ringtones.put(defaultRingtone.getTitle(getContext()), defaultRingtoneUri);
			}
		}
		catch( SecurityException e )
		{
		}

		ringtones.put(getContext().getString(R.string.pref_ringtone_silent), Uri.parse(""));

		int selectedRingtoneIndex = -1;

		final RingtoneManager manager = new RingtoneManager(getContext());
		manager.setType(RingtoneManager.TYPE_NOTIFICATION);

		Cursor cursor = manager.getCursor();

		// The TreeMap sorts the system sounds by title before they are appended after the fixed
		// entries.
		Map<String, Uri> otherRingtones = new TreeMap<>();

		while( cursor.moveToNext() )
		{
			otherRingtones.put(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), manager.getRingtoneUri(cursor.getPosition()));
		}
		cursor.close();

		ringtones.putAll(otherRingtones);

		// Keys and values of the same map come out in the same order, so labels[i] and uris[i]
		// describe one entry.
		final String[] labels = ringtones.keySet().toArray(new String[ringtones.size()]);
		final Uri[] uris = ringtones.values().toArray(new Uri[ringtones.size()]);

		selectedRingtoneUri = ((LocalRingtonePreference) getPreference()).ringtoneUri;

		// indexOf compares parsed Uris. A stored value missing from the list leaves the index at
		// -1, so no item is checked.
		if( selectedRingtoneUri != null )
			selectedRingtoneIndex = Arrays.asList(uris).indexOf(Uri.parse(selectedRingtoneUri));

		dialog.setSingleChoiceItems(labels, selectedRingtoneIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if( previewRingtone != null )
					previewRingtone.stop();

				final Uri uri = uris[which];

				if( uri != null )
				{
					// The silent entry's empty URI plays nothing but still becomes the selection.
					if( uri.toString().length() > 0 )
					{
						previewRingtone = RingtoneManager.getRingtone(getContext(), uri);

						if( previewRingtone != null )
							previewRingtone.play();
					}

					selectedRingtoneUri = uri.toString();
				}
				else
				{
					selectedRingtoneUri = null;
				}
			}
		});

		// This fragment handles both buttons. PreferenceDialogFragmentCompat uses the clicked
		// button to decide positiveResult in onDialogClosed.
		dialog.setPositiveButton(R.string.notification_ringtone_choose, this);
		dialog.setNegativeButton(R.string.common_close, this);
	}
}
