package cm.confide.android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the state of one conversation row: who sent it, delivery state, read and screenshot dates
 * and participants. The two checks below decide from that state which actions the row allows.
 */
public class ThreadRowData {
    public int numParticipants;
    public boolean isSender;
    public boolean isRecipient;
    public boolean unread;
    public boolean sending;
    public boolean failed;
    public boolean attachment;
    public Date readDate;
    public Date screenshotDate;
    public List<ThreadParticipant> readParticipants = new ArrayList<>();
    public List<ThreadParticipant> screenshotParticipants = new ArrayList<>();

    public boolean canNudge() {
        // Only the sender of a delivered message can nudge, and not while it is sending or has
        // failed. A screenshot with no read, or a screenshot later than the read, blocks it.
        // Everyone having read also blocks it: with 3 participants and 3 in readParticipants after
        // a read the answer is false, and with 2 it is true.
        return !(this.failed || this.sending ||
                        (this.screenshotDate != null &&
                                (this.readDate == null ||
                                        this.screenshotDate.after(this.readDate))) ||
                        (this.readDate != null && this.readParticipants.size() == this.numParticipants) ||
                        this.isRecipient ||
                        !this.isSender);
    }

    public boolean canRetract() {
        // Only the sender can retract, and only a message that is delivered, not unread, never
        // read and never screenshotted.
        return !(this.failed || this.sending || this.unread
                || this.isRecipient || !this.isSender ||
                this.screenshotDate != null ||
                this.readDate != null);
    }
}
