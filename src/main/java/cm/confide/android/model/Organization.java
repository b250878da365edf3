package cm.confide.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An organization the user belongs to, with its groups (GET /organizations).
 */
public class Organization {
    String organizationId;
    String name;
    List<Group> groups = new ArrayList<>();

    public List<Group> getGroups() {
        return groups;
    }
}
