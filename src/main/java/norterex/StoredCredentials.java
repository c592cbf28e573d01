/*
 * Per-host login record that holds a remote id, a user name, a lazily obtained password store and
 * a remember flag, with every accessor synchronized on the instance. forNamed marks a new record
 * as remembered, while forRemote leaves the flag false and the id null. writeTo and readFrom
 * persist the id, user name and password but not the remember flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoredCredentials extends AbstractStyleProvider {
  private boolean remember;
  private String remoteId;
  private String userName;
  private CredentialStore password;

  public static StoredCredentials forRemote(AppContext2 context) {
    return new StoredCredentials(null, context);
  }

  public static StoredCredentials forNamed(String host, AppContext2 context) {
    StoredCredentials credentials = new StoredCredentials(host, context);
    credentials.remember = true;
    return credentials;
  }

  private StoredCredentials(@Nullable String remoteId, AppContext2 context) {
    super(context);
    this.remoteId = remoteId;
  }

  public synchronized String getRemoteId() {
    return remoteId;
  }

  public synchronized boolean hasPassword() {
    return password != null;
  }

  public synchronized boolean isRemember() {
    return remember;
  }

  public synchronized void setRemember(boolean remember) {
    this.remember = remember;
  }

  public synchronized String getUserName() {
    return userName;
  }

  public synchronized void setUserName(String userName) {
    this.userName = userName;
  }

  @NotNull
  public synchronized CredentialStore getPassword() {
    // The result is kept in the field, so later calls start from it and hasPassword reflects it.
    password = nonNull(password);

    assert password != null;
    return password;
  }

  @Override
  public synchronized void writeTo(@NotNull ValueWriter writer) {
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      writer.putString("remoteId", remoteId);
      writer.putString("username", userName);
      applyStyle(writer, "password", password);
    }
  }

  @Override
  public synchronized void readFrom(@NotNull ValueReader reader)
      throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Missing keys keep the current id and user name as defaults; the password is replaced by
      // whatever resolveStyle returns.
      remoteId = reader.getString("remoteId", remoteId);
      userName = reader.getString("username", userName);
      password = resolveStyle(reader, "password");
    }
  }
}
