package cm.confide.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation as the server lists it (GET /threads): its participants, the groups it was sent
 * to, and the messages to the user that are still unread.
 */
public class Thread {
    String threadId;
    List<ThreadParticipant> participants = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<ThreadMessage> unreadMessages = new ArrayList<>();

    public String getId() {
        return threadId;
    }

    public List<ThreadParticipant> getParticipants() {
        return participants;
    }

    /** The participants reached directly, not through one of the thread's groups. */
    public List<ThreadParticipant> getParticipantsNotInGroups() {
        List<ThreadParticipant> direct = new ArrayList<>();
        for (ThreadParticipant participant : participants) {
            boolean inGroup = false;
            for (Group group : groups) inGroup |= group.memberIds.contains(participant.userId);
            if (!inGroup) direct.add(participant);
        }
        return direct;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<ThreadMessage> getUnreadMessages() {
        return unreadMessages;
    }
}
