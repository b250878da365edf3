package cm.confide.android.model;

/**
 * Response holding a user record.
 */
public class UserResponse {
  /**
   * Null until something assigns it, so readers must check before use.
   */
  public User user;
}
