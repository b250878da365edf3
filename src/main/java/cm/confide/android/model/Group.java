/*
 * Holds an organization's group as the JSON gives it: the "GroupId" key maps to id through
 * SerializedName, and memberIds lists the members' user ids. Equality and hashing use only id, so
 * two instances with the same id match in sets and lists whatever their names.
 */
package cm.confide.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of an organization that messages can be sent to.
 */
public class Group implements UserOrGroup {
    @SerializedName("GroupId")
    public String id;
    public String name;
    /**
     * Package-private so Thread can read it directly when it works out which participants a group
     * covers.
     */
    List<Long> memberIds = new ArrayList<>();
    /**
     * Being transient keeps it out of both Gson and Java serialization; it is filled afterwards
     * through setOrganization.
     */
    transient Organization organization;

    public String getGroupId() {
        return id;
    }

    /** The members' user ids, as the server lists them. */
    public List<Long> getMemberIds() {
        return memberIds;
    }

    public String getName() {
        return name;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    @Override
    public User getUser() {
        return null;
    }

    @Override
    public Group asGroup() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes this null-safe: two groups with id "g1" are equal even if their
        // names differ, and two groups with null ids are equal too.
        return o instanceof Group && java.util.Objects.equals(id, ((Group) o).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
