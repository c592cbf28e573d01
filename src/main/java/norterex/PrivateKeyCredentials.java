package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Credential object for storing a private key, identified by a realm.
 */
public final class PrivateKeyCredentials implements Persistable, RealmCredential {

  private boolean trusted;
  private String realm;
  private KeyFileCredential privateKey;

  /**
   * Creates a new empty credentials.
   */
  public static PrivateKeyCredentials createEmpty() {
    // Realm stays null, so isComplete() is false until a realm is read or set by copying.
    return new PrivateKeyCredentials(null);
  }

  /**
   * Create empty credentials.
   *
   * @param realm realm
   * @return empty credentials
   */
  public static PrivateKeyCredentials forRealm(@NotNull String realm) {
    return new PrivateKeyCredentials(realm);
  }

  /**
   * Copy credentials with another realm.
   *
   * @param realm realm
   * @param credentials other credentials
   */
  public static PrivateKeyCredentials copyWithRealm(String realm, PrivateKeyCredentials credentials) {
    PrivateKeyCredentials result = new PrivateKeyCredentials(realm);
    result.trusted = credentials.trusted;
    result.privateKey = credentials.privateKey;
    return result;
  }

  private PrivateKeyCredentials(String realm) {
    this.realm = realm;
  }

  /**
   * @see Credentials#getRealm()
   */
  @Override
  public String getRealm() {
    return realm;
  }

  /**
   * Returns the private key.
   *
   * @return private key
   */
  public synchronized KeyFileCredential getPrivateKey() {
    return privateKey;
  }

  /**
   * Sets the private key.
   *
   * @param privateKey private key
   */
  public synchronized void setPrivateKey(KeyFileCredential privateKey) {
    this.privateKey = privateKey;
  }

  /**
   * Returns if the credentials are complete.
   *
   * @return if the credentials are complete
   */
  public synchronized boolean isComplete() {
    // Complete needs a realm, a key and a true getIcon() from that key.
    return realm != null && privateKey != null && privateKey.getIcon();
  }

  /**
   * Returns if the key is trusted.
   *
   * @return if the key is trusted
   */
  public synchronized boolean isTrusted() {
    return trusted;
  }

  /**
   * Sets if the key is trusted.
   *
   * @param trusted if the key is trusted
   */
  public synchronized void setTrusted(boolean trusted) {
    this.trusted = trusted;
  }

  /**
   * The trusted flag is not written, so it is not kept across writeTo/readFrom.
   */
  @Override
  public synchronized void writeTo(@NotNull ValueWriter rx) throws DataException {
    rx.putString("realm", realm);
    rx.putNullablePersistable("privateKey", privateKey);
  }

  @Override
  public synchronized void readFrom(@NotNull ValueReader rv) throws DataException {
    // A missing "realm" entry falls back to an "url" entry, and then to the current realm, so data
    // stored under either key loads.
    realm = rv.getString("realm", rv.getString("url", realm));
    privateKey = (KeyFileCredential) rv.getNullablePersistable("privateKey", privateKey);
  }

}
