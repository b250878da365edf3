/*
 * Holds the connected users carried in a connections response.
 */
package cm.confide.android.model;

import java.util.List;

public class ConnectionResponse {
  public List<User> connections;
}
