/*
 * Holds one person who added the current user, with the same fields mapped to stored Kryo tags and
 * to the JSON names given in @SerializedName. The badge method builds a name in the default order
 * and marks certified people. getDisplayName decides the wording for each name order and for
 * missing names.
 */
package cm.confide.android.model;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import common.BadgeSpans;
import common.NameDisplayOrder;
import common.Storable;
import common.StringUtils;

public class FriendWhoAddedMe implements Storable {

    @Tag(0)
    @SerializedName(value = "UserId")
    public Long userId;

    @Tag(1)
    @SerializedName(value = "Username")
    public String username;

    @Tag(2)
    @SerializedName(value = "FirstName")
    public String firstName;

    @Tag(3)
    @SerializedName(value = "LastName")
    public String lastName;

    @Tag(4)
    @SerializedName(value = "ConnectionDate")
    public Date connectionDate;

    @Tag(5)
    @SerializedName(value = "Certified")
    public boolean certified;

    @Tag(6)
    @SerializedName(value = "CertifiedTitle")
    public String certifiedTitle;

    /**
     * In last-name order, "Jane" and "Doe" give "Doe, Jane". Only a first name gives "Jane".
     * Otherwise lastName is returned as is, which can be null or blank.
     */
    private String getDisplayName(NameDisplayOrder.Order order) {
        if (order == NameDisplayOrder.Order.LAST_NAME) {
            boolean hasFirstName = !StringUtils.isBlank(this.firstName);
            boolean hasLastName = !StringUtils.isBlank(this.lastName);

            if (hasFirstName && hasLastName) {
                return (this.lastName + ", " + this.firstName).trim();
            } else if (hasFirstName) {
                return this.firstName;
            } else {
                return this.lastName;
            }
        }

        // Any other order joins first and last with a space and trims, so a null last name gives
        // "Jane ". After trimming that is "Jane". Both names null give an empty string, returned
        // as null.
        String displayName = new StringBuilder().append(this.firstName == null ? "" : this.firstName).append(" ").append(this.lastName == null ? "" : this.lastName).toString().trim();
        return StringUtils.isBlank(displayName) ? null : displayName;
    }

    private String getDisplayName() {
        return this.getDisplayName(NameDisplayOrder.getDefault());
    }

    /**
     * Uses the default name order and adds the certified badge span only for certified users.
     * With no name at all the text is empty.
     */
    public Spanned getDisplayNameWithCertifiedBadge() {
        SpannableStringBuilder name = new SpannableStringBuilder(Strings.nullToEmpty(getDisplayName()));
        if (certified) {
            BadgeSpans.Certified.apply(name);
        }
        return name;
    }

}
