/*
 * Keeps one process-wide list of the user's organizations, which each successful refresh replaces
 * and also writes to the database under ORGANIZATIONS. refresh reports to an optional completion
 * with true and no error on success, or with false and the server's error on failure. A failure
 * keeps the previous list. getOrganizations returns the held list itself, and that list is empty
 * until the first refresh succeeds.
 */
package app;

import app.core.ThreadSender;

import cm.confide.android.App;
import cm.confide.android.api.ServerCallback;
import cm.confide.android.db.DatabaseKey;
import cm.confide.android.model.ApiCallError;
import cm.confide.android.model.Organization;
import cm.confide.android.model.OrganizationResponse;

import java.util.ArrayList;
import java.util.List;

/** The organizations the user belongs to (with their groups), fetched from the server. */
public final class OrganizationManager {
    private static final OrganizationManager INSTANCE = new OrganizationManager();

    private List<Organization> organizations = new ArrayList<>();

    public static OrganizationManager getInstance() {
        return INSTANCE;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public void refresh(final ThreadSender.Completion completion) {
        App.getApi().getOrganizations(new ServerCallback<OrganizationResponse>() {
            @Override
            public void onSuccess(OrganizationResponse response) {
                // A new list is assigned rather than the old one being cleared, so a list already
                // handed out by getOrganizations keeps its contents.
                organizations = new ArrayList<>(response.getOrganizations());
                // The database is given a separate copy, so later changes to the held list do not
                // alter the stored value through this reference.
                App.getDatabase().put(DatabaseKey.ORGANIZATIONS, new ArrayList<>(organizations));
                if (completion != null) completion.completion(true, null);
            }

            @Override
            public void onFailure(ApiCallError error) {
                if (completion != null) completion.completion(false, error);
            }
        });
    }
}
