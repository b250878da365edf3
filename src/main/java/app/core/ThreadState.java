/*
 * Mutable state of a conversation thread: status flags, modification and sync times, and
 * participant lists. needsSync decides from these whether a sync is due.
 */
package app.core;

import cm.confide.android.model.ThreadParticipant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThreadState {
    public boolean enabled;

    public boolean archived;

    public boolean deleted;

    public boolean pendingDelete;

    public boolean muted;

    public boolean blocked;

    public Date lastModifiedAt;

    public Date lastSyncedAt;

    public int participantCount;

    public List<ThreadParticipant> participants = new ArrayList<ThreadParticipant>();

    public List<ThreadParticipant> pendingParticipants = new ArrayList<ThreadParticipant>();

    public boolean needsSync() {
        // Any of these flags, or a disabled thread, rules out a sync before the dates are looked
        // at.
        if (muted || archived || deleted || pendingDelete || !enabled) return false;

        // True only when no change is newer than the last sync, and either no sync has happened
        // yet or the loaded participants differ in number from participantCount. For example, both
        // dates null gives true, while a set lastModifiedAt with a null lastSyncedAt gives false.
        return !((lastModifiedAt != null)
                &&
                (lastSyncedAt == null || lastModifiedAt.after(lastSyncedAt)))
                &&
                (
                   lastSyncedAt == null ||
                   participants.size() != participantCount
                );
    }
}
