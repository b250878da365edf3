/*
 * Opens the nickname dialog for the user tapped in a list dialog, passing the editor that user's
 * name, id and stored nickname.
 */
package app.core;

import android.content.DialogInterface;

import cm.confide.android.model.User;

import java.util.List;

/** The nickname picker: the picked user's nickname is edited. */
public class NicknamePickListener implements DialogInterface.OnClickListener {
    private final NicknameEditor editor;
    private final List<User> users;

    public NicknamePickListener(NicknameEditor editor, List<User> users) {
        this.editor = editor;
        this.users = users;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The list must be in the order of the shown rows.
        User user = users.get(which);
        editor.show(new NicknameEditor.Target(user.getDisplayName(), user.userId, Nicknames.INSTANCE.forUser(user)));
    }
}
