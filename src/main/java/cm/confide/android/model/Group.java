package cm.confide.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of an organization that messages can be sent to.
 */
public class Group {
    String groupId;
    String name;
    List<Long> memberIds = new ArrayList<>();
    transient Organization organization;

    public String getGroupId() {
        return groupId;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }
}
