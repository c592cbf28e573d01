/*
 * Holds one GitHub account's settings: account name, password store, optional root and API URLs
 * for an enterprise server, a client certificate with its own password store, and two flags. load
 * reads a settings file through XmlDocumentIo, using a serializer whose instances are bound to the
 * given EncryptedDictionary; it reports read errors and then deletes the file. writeTo and
 * readFrom define the stored keys. readFrom derives the API URL when only a root URL is stored.
 * GitHubConfiguration uses rootUrl to tell github.com accounts from enterprise ones.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitHubSettings extends NamedRemoteOptions {

    private static final Logger2 log = LoggerFactory.getLogger("norterex.hostingprovider");

    /**
     * Returns null only when the path is not a regular file. A read error is reported and a fresh
     * empty GitHubSettings is returned instead. The file is deleted after a successful read and
     * after a reported error alike.
     */
    @Nullable
    public static GitHubSettings load(@NotNull File file, @NotNull EncryptedDictionary dictionary, @NotNull Set set) {
        if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (dictionary == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (set == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (!file.isFile()) {
            return null;
        }
        // Stays the result if one of the caught exceptions interrupts reading.
        GitHubSettings options = new GitHubSettings(dictionary);
        try {
            options = (GitHubSettings) XmlDocumentIo.fromDocument(XmlDocumentIo.read(file), createSerializer(dictionary),
                    DescriptionErrorHandler.getInstance());
        } catch (DataException ex) {
            ErrorReporter.report(ex, file, log, set);
        } catch (SettingsFormatException ex) {
            ErrorReporter.report(ex, file, log, set);
        } catch (FileNotFoundException ex) {
            ErrorReporter.report(ex, file, log);
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
        return options;
    }

    /**
     * Builds the API URL from a server URL by setting the path api/v3 through
     * RemoteLocation.withPath; readFrom uses it when only rootUrl is stored.
     */
    @NotNull
    public static RemoteLocation toEnterpriseUrl(@NotNull RemoteLocation url) {
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            RemoteLocation apiUrl = RemoteLocation.withPath(url, UnixPath.fromString("api/v3"));
            if (apiUrl == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return apiUrl;
            }
        }
    }

    private String account;
    private CredentialStore password;
    private RemoteLocation rootUrl;
    private RemoteLocation apiUrl;
    private File clientCertificate;
    private CredentialStore clientCertificatePassword;
    /**
     * Defaults to true; readFrom also falls back to true, not to the current value, when the key
     * is absent.
     */
    private boolean useOAuthRepositoryAuthentication = true;
    private boolean useSshUrl;

    public GitHubSettings(@NotNull EncryptedDictionary encryptedProperties) {
        super(encryptedProperties);
        if (encryptedProperties == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }

    @Override
    @NotNull
    public String getTypeName() {
        String name = "github";
        if (name == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return name;
        }
    }

    @Override
    public boolean isEnabled() {
        return account != null && password != null && StyleUtils.isVisible(password);
    }

    @Override
    public CredentialStore getConnection() {
        // Goes through getPasswordCredentials, so calling it can replace a null password field.
        return this.getPasswordCredentials();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(@Nullable String value) {
        account = value;
    }

    public boolean hasValidPassword() {
        return password != null && (password.isEnabled() || password.isLocked());
    }

    @NotNull
    public CredentialStore getPasswordCredentials() {
        // Side effect: a null password field is replaced by whatever nonNull returns. After this
        // call writeTo sees that store instead of null.
        password = nonNull(password);
        CredentialStore credentials = password;
        if (credentials == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return credentials;
        }
    }

    @Nullable
    public RemoteLocation getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(@Nullable RemoteLocation value) {
        rootUrl = value;
    }

    /**
     * True for an enterprise server, that is when a root URL is set.
     */
    public boolean isEnterprise() {
        return rootUrl != null;
    }

    /**
     * The stored token when repositories authenticate through OAuth, else null. A store whose
     * value is not available also gives null.
     */
    @Nullable
    public String getOAuthToken() {
        if (!useOAuthRepositoryAuthentication || password == null || !password.isEnabled()) {
            return null;
        }
        return password.getPassword();
    }

    @Nullable
    public RemoteLocation getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(@Nullable RemoteLocation value) {
        apiUrl = value;
    }

    @Nullable
    public File getClientCertificate() {
        return clientCertificate;
    }

    public void setClientCertificate(@Nullable File value) {
        clientCertificate = value;
    }

    public CredentialStore getClientCertificatePassword() {
        // Same lazy replacement as for the password field, applied to the certificate password.
        clientCertificatePassword = nonNull(clientCertificatePassword);
        return clientCertificatePassword;
    }

    public boolean isUseSshUrl() {
        return useSshUrl;
    }

    public void setUseSshUrl(boolean value) {
        useSshUrl = value;
    }

    public boolean isUseOAuthRepositoryAuthentication() {
        return useOAuthRepositoryAuthentication;
    }

    public void setUseOAuthRepositoryAuthentication(boolean value) {
        useOAuthRepositoryAuthentication = value;
    }

    /**
     * Writes keys that readFrom expects under the same names. The URLs are stored as strings, or
     * as null when unset.
     */
    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        super.writeTo(writer);
        writer.putString("account", account);
        applyStyle(writer, "password", password);
        writer.putString("rootUrl", rootUrl != null ? rootUrl.toString() : null);
        writer.putString("apiUrl", apiUrl != null ? apiUrl.toString() : null);
        SettingsCodec.writeFile(writer, "sslClientCertificate", clientCertificate);
        applyStyle(writer, "sslClientCertificatePassword", clientCertificatePassword);
        writer.putBoolean("useSshUrl", useSshUrl);
        writer.putBoolean("useOAuthRepositoryAuthentication", useOAuthRepositoryAuthentication);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        if (reader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        super.readFrom(reader);
        // Uses a stored account key if present, otherwise a domain key, otherwise the current
        // account value.
        account = reader.getString("account", reader.getString("domain", account));
        // The password store is replaced by the result of resolveStyle, not merged with the
        // existing store.
        password = resolveStyle(reader, "password");
        rootUrl = readUrl(reader, "rootUrl", rootUrl);
        apiUrl = readUrl(reader, "apiUrl", apiUrl);
        // Example: rootUrl stored and apiUrl absent gives apiUrl = toEnterpriseUrl(rootUrl). After
        // reading, a set root URL therefore always has an API URL beside it.
        if (rootUrl != null && apiUrl == null) {
            apiUrl = toEnterpriseUrl(rootUrl);
        }
        clientCertificate = SettingsCodec.readFile(reader, "sslClientCertificate", clientCertificate);
        clientCertificatePassword = resolveStyle(reader, "sslClientCertificatePassword");
        useSshUrl = reader.getBoolean("useSshUrl", useSshUrl);
        useOAuthRepositoryAuthentication = reader.getBoolean("useOAuthRepositoryAuthentication", true);
    }

    /**
     * Registers the name "GitHubSettings" with a factory, so every instance created while loading
     * is bound to the dictionary passed to load.
     */
    private static ClassIdentifierRegistry createSerializer(@NotNull EncryptedDictionary encryptedProperties) {
        if (encryptedProperties == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        DefaultRegistry serializer = new DefaultRegistry();
        serializer.register("GitHubSettings", GitHubSettings.class, () -> {
            if (encryptedProperties == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            } else {
                return new GitHubSettings(encryptedProperties);
            }
        });
        return serializer;
    }

    /**
     * Uses the stored string, otherwise the fallback's string form; null is returned only when
     * neither exists, and otherwise the string is parsed.
     */
    @Nullable
    private static RemoteLocation readUrl(ValueReader reader, String key, RemoteLocation fallback) throws DataException {
        String value = reader.getString(key, fallback != null ? fallback.toString() : null);
        return value != null ? RemoteLocation.parse(value) : null;
    }

}
