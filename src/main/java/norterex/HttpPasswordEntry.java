/*
 * Shows one stored HTTP password as a Git item named by its remote id. unregister removes it from
 * the owning store.
 */
package norterex;

class HttpPasswordEntry implements VcsItem {
  final StoredCredentials password;
  final CredentialsXmlStore owner;

  HttpPasswordEntry(CredentialsXmlStore owner, StoredCredentials password) {
    this.owner = owner;
    this.password = password;
  }

  @Override
  public String getVcsName() {
    return "Git";
  }

  @Override
  public String getName() {
    return password.getRemoteId();
  }

  @Override
  public String getText() {
    String userName = password.getUserName();
    // When no user name is stored, the result is null rather than an empty string.
    return userName != null ? "user: " + userName : null;
  }

  @Override
  public void unregister() {
    // Locks the store itself, the same monitor as its synchronized methods, so the removal cannot
    // interleave with store or forget.
    synchronized (owner) {
      owner.httpPasswords.remove(password);
    }
  }

  @Override
  public CredentialStore getNode() {
    return password.getPassword();
  }
}
