package cm.confide.android.model;

import java.io.Serializable;

/** A recipient: a user or a group (getUser() / asGroup() give the one it is, the other null). */
public interface UserOrGroup extends Serializable {
    User getUser();

    Group asGroup();
}
