package cm.confide.android.model;

import cm.confide.android.App;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A conversation as the server lists it (GET /threads): its participants, the groups it was sent
 * to, and the messages to the user that are still unread. A thread made on the client (compose)
 * has no id until its first message is sent.
 */
public class Thread {
    String threadId;
    public List<ThreadParticipant> participants = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<ThreadMessage> unreadMessages = new ArrayList<>();
    /** The user's own messages sent from this device (kept on the client). */
    transient List<ThreadMessage> sentMessages = new ArrayList<>();

    public Thread() {
    }

    public Thread(Collection<ThreadParticipant> participants, Collection<Group> groups) {
        this.participants.addAll(participants);
        this.groups.addAll(groups);
    }

    /** A thread of recipients given as one set of participants and groups (the older screens' form). */
    public Thread(Collection<?> recipients) {
        for (Object recipient : recipients) {
            if (recipient instanceof ThreadParticipant) participants.add((ThreadParticipant) recipient);
            else if (recipient instanceof Group) groups.add((Group) recipient);
        }
    }

    public String getId() {
        return threadId;
    }

    public void setId(String threadId) {
        this.threadId = threadId;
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

    /** The unread messages, then those the user sent from here. */
    public List<ThreadMessage> getMessages() {
        List<ThreadMessage> messages = new ArrayList<>(unreadMessages);
        if (sentMessages != null) messages.addAll(sentMessages);
        return messages;
    }

    public void addSentMessage(ThreadMessage message) {
        if (sentMessages == null) sentMessages = new ArrayList<>();
        sentMessages.add(message);
        message.setThread(this);
    }

    /** The oldest unread message: the one to read next; null when all are read. */
    public ThreadMessage getNextUnreadMessage() {
        return unreadMessages.isEmpty() ? null : unreadMessages.get(0);
    }

    /** The newest unread message; null when all are read. */
    public ThreadMessage getLatestMessage() {
        return unreadMessages.isEmpty() ? null : unreadMessages.get(unreadMessages.size() - 1);
    }

    /** The others: each participant but the user, as a user, and the groups. */
    public List<UserOrGroup> getRecipients() {
        User me = App.instance == null ? null : App.instance.currentUser;
        List<UserOrGroup> recipients = new ArrayList<>();
        for (ThreadParticipant participant : getParticipantsNotInGroups()) {
            if (me == null || !java.util.Objects.equals(participant.userId, me.userId)) recipients.add(participant.toUser());
        }
        recipients.addAll(groups);
        return recipients;
    }

    /** Sent to groups: every member gets it. */
    public boolean isBroadcast() {
        return !groups.isEmpty();
    }

    /** More than one other person takes part. */
    public boolean isGroup() {
        return isBroadcast() || participants.size() > 2;
    }

    /** Someone else takes part, so a reply reaches someone. */
    public boolean canReply() {
        return participants.size() > 1;
    }
}
