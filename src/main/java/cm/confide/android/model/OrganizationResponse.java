package cm.confide.android.model;

import java.util.List;

public class OrganizationResponse {
    private List<Organization> organizations;

    /**
     * On every call, each group is pointed back at the organization that holds it; then the same
     * list is returned.
     */
    public List<Organization> getOrganizations() {
        for (Organization organization : this.organizations) {
            for (Group group : organization.getGroups()) {
                group.setOrganization(organization);
            }
        }
        return this.organizations;
    }
}
