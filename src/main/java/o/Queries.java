package o;

import java.util.List;

/** Runs the local store's queries. */
public final class Queries {
    private Queries() {
    }

    public static List fetchList(InstallationQuery query) {
        return query.fetch();
    }
}
