/*
 * Records the last message sent, with its send time, text and attachment type, for storage through
 * Kryo tags. The constructor refuses a message with neither text nor attachment. hasExpired
 * measures age against a fixed 48-hour window from now.
 */
package cm.confide.android.model;

import android.text.TextUtils;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.util.Calendar;
import java.util.Date;

import cm.confide.android.model.Attachment.Type;
import common.Storable;

public class LastSentMessage implements Storable {

    @Tag(0)
    private Date dateSent;
    @Tag(1)
    private String textContent;
    @Tag(2)
    private boolean hasAttachment;
    @Tag(3)
    private Type attachmentType;

    private LastSentMessage() {
    }

    public LastSentMessage(String textContent, Type attachmentType) {
        // An empty or null text is allowed only when there is an attachment type, so every record
        // has some content.
        if (TextUtils.isEmpty(textContent) && attachmentType == null) {
            throw new IllegalArgumentException();
        } else {
            this.dateSent = new Date();
            this.textContent = textContent;
            this.hasAttachment = attachmentType != null;
            this.attachmentType = attachmentType;

        }
    }

    public Date getDateSent() {
        return dateSent;
    }

    public boolean hasExpired() {
        Calendar cal = Calendar.getInstance();
        // Subtracting 48 hours from now sets the cutoff. A message sent 49 hours ago is before it
        // and counts as expired; one sent 47 hours ago does not.
        cal.add(Calendar.HOUR, -48);
        return this.dateSent.before(cal.getTime());
    }

    public String getTextContent() {
        return textContent;
    }

    public boolean hasAttachment() {
        // True if either the stored flag or the type says so, so a record with only one of them
        // set still reports an attachment.
        return hasAttachment || attachmentType != null;
    }

    public Type getAttachmentType() {
        return attachmentType;
    }

}
