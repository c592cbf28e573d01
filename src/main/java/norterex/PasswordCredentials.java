package norterex;

/**
 * A user name and password handed to SVNKit for one login; the authentication provider uses the
 * object itself as handle to find the stored credential it came from.
 */
public class PasswordCredentials {
  private final String username;
  private final String password;

  public PasswordCredentials(String username, String password) {
    this.username = username;
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
