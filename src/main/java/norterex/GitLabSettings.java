/*
 * Settings for one GitLab account: the account name, password store, optional root URL, client
 * certificate and its password, SSH flag and OAuth flag. writeTo and readFrom persist each field
 * under its own key, after the superclass's fields. A null root URL makes the configuration code
 * treat these settings as the public host. The password getters fill a missing store through
 * nonNull on first access and store the result in the field.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabSettings extends NamedRemoteOptions
{
  private String account;
  private CredentialStore password;
  private RemoteLocation rootUrl;
  private File sslClientCertificate;
  private CredentialStore sslClientCertificatePassword;
  private boolean useSshUrl;

  @Override
  @NotNull
  public String getTypeName()
  {
    String str = "gitlab";if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return str;
  }

  @Override
  public boolean isEnabled() {
    // Needs both an account and a password store, while hasCredentials needs only the store.
    return (this.account != null) && (this.password != null) && (StyleUtils.isVisible(this.password));
  }

  public GitLabSettings(@NotNull EncryptedDictionary paramEncryptedDictionary)
  {
    super(paramEncryptedDictionary);

    if (paramEncryptedDictionary == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
  }

  @Override
  public CredentialStore getConnection() {
    return getPassword();
  }

  public String getAccount() {
    return this.account;
  }

  public void setAccount(@Nullable String paramString) {
    this.account = paramString;
  }

  public boolean hasCredentials() {
    // Unlike isEnabled(), either a user or a password is enough here.
    return (this.password != null) && ((this.password.isLocked()) || (this.password.isEnabled()));
  }

  @NotNull
  public CredentialStore getPassword()
  {
    // The result is written back, so later direct reads of the field in writeTo and hasCredentials
    // see the same store.
    this.password = nonNull(this.password);
    CredentialStore localPasswordStore = this.password;if (localPasswordStore == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return localPasswordStore;
  }

  @Nullable
  public RemoteLocation getRootUrl()
  {
    return this.rootUrl;
  }

  public void setRootUrl(@Nullable RemoteLocation paramRemoteLocation)
  {
    this.rootUrl = paramRemoteLocation;
  }

  public File getSslClientCertificate()
  {
    return this.sslClientCertificate;
  }

  public void setSslClientCertificate(@Nullable File paramFile)
  {
    this.sslClientCertificate = paramFile;
  }

  public CredentialStore getSslClientCertificatePassword()
  {
    this.sslClientCertificatePassword = nonNull(this.sslClientCertificatePassword);
    return this.sslClientCertificatePassword;
  }

  public boolean isUseSshUrl()
  {
    return this.useSshUrl;
  }

  public void setUseSshUrl(boolean paramBoolean) {
    this.useSshUrl = paramBoolean;
  }

  private boolean useOAuthRepositoryAuthentication = true;

  public boolean isUseOAuthRepositoryAuthentication() {
    return this.useOAuthRepositoryAuthentication;
  }

  public void setUseOAuthRepositoryAuthentication(boolean paramBoolean) {
    this.useOAuthRepositoryAuthentication = paramBoolean;
  }

  @Nullable
  private static RemoteLocation readUrl(ValueReader paramDataReader, String paramString, RemoteLocation paramRemoteLocation)
    throws DataException
  {
    // The current URL serves as the default, so a missing key keeps it; a stored string is parsed
    // again into a RemoteLocation.
    String str = paramDataReader.getString(paramString, paramRemoteLocation != null ? paramRemoteLocation.toString() : null);
    return str != null ? RemoteLocation.parse(str) : null;
  }

  @Override
  public void writeTo(@NotNull ValueWriter paramDataWriter)
  {
    if (paramDataWriter == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    super.writeTo(paramDataWriter);

    paramDataWriter.putString("account", this.account);
    // Both credential stores are written through applyStyle instead of putString.
    applyStyle(paramDataWriter, "password", this.password);
    paramDataWriter.putString("rootUrl", this.rootUrl != null ? this.rootUrl
      .toString() : null);

    SettingsCodec.writeFile(paramDataWriter, "sslClientCertificate", this.sslClientCertificate);
    applyStyle(paramDataWriter, "sslClientCertificatePassword", this.sslClientCertificatePassword);
    paramDataWriter.putBoolean("useSshUrl", this.useSshUrl);
    paramDataWriter.putBoolean("useOAuthRepositoryAuthentication", this.useOAuthRepositoryAuthentication);
  }

  @Override
  public void readFrom(@NotNull ValueReader paramDataReader)
    throws DataException
  {
    if (paramDataReader == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    super.readFrom(paramDataReader);

    // Older settings stored the account under "domain"
    this.account = paramDataReader.getString("account", paramDataReader.getString("domain", this.account));
    // Unlike the other fields, the stores take whatever resolveStyle returns, with the current
    // value not used as a default.
    this.password = resolveStyle(paramDataReader, "password");
    this.rootUrl = readUrl(paramDataReader, "rootUrl", this.rootUrl);

    this.sslClientCertificate = 
      SettingsCodec.readFile(paramDataReader, "sslClientCertificate", this.sslClientCertificate);
    this.sslClientCertificatePassword = resolveStyle(paramDataReader, "sslClientCertificatePassword");
    this.useSshUrl = paramDataReader.getBoolean("useSshUrl", this.useSshUrl);
    // Defaults to true, not to the current field value, when the key is absent.
    this.useOAuthRepositoryAuthentication = paramDataReader.getBoolean("useOAuthRepositoryAuthentication", true);
  }
}
