/*
 * Holds one bug tracker login entry: a URL, a user name, an optional alias and a password kept in
 * a CredentialStore, with every method synchronized on the instance. The password store is created
 * on the first getPassword call through the inherited nonNull helper. writeTo and readFrom persist
 * the URL, user name and password under fixed keys through the inherited applyStyle/resolveStyle
 * pair. The alias is neither written nor read, so it does not survive a save and reload.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BugtrackerCredentials extends AbstractStyleProvider {
    private String url, username;
    private CredentialStore password;
    private String alias;

    public static BugtrackerCredentials create(AppContext2 environment) {
        // The URL starts as null; the settings registry uses this factory and then lets readFrom
        // fill in the fields.
        return new BugtrackerCredentials(null, environment);
    }

    public static BugtrackerCredentials createWithUrl(String url,
            AppContext2 environment) {
        return new BugtrackerCredentials(url, environment);
    }

    private BugtrackerCredentials(@Nullable String url,
            AppContext2 environment) {
        super(environment);

        this.url = url;
    }

    public synchronized String getUrl() {
        return this.url;
    }

    public synchronized boolean hasPassword() {
        return this.password != null;
    }

    public synchronized String getUsername() {
        return this.username;
    }

    public synchronized void setUsername(String username) {
        this.username = username;
    }

    public synchronized @NotNull CredentialStore getPassword() {
        // The store is created on first use, so hasPassword can be false until some caller has
        // asked for the password.
        this.password = nonNull(this.password);
        return this.password;
    }

    /**
     * An entry with a URL and a user name counts as complete; the password is checked separately.
     */
    public synchronized boolean isComplete() {
        return this.url != null && this.username != null;
    }

    public synchronized String getAlias() {
        return this.alias;
    }

    public synchronized void setAlias(@Nullable String alias) {
        this.alias = alias;
    }

    @Override
    public synchronized void writeTo(@NotNull ValueWriter writer) {
        writer.putString("url", this.url);
        writer.putString("username", this.username);

        // The field is passed as it stands, so it is still null here when getPassword was never
        // called.
        applyStyle(writer, "password", this.password);
    }

    @Override
    public synchronized void readFrom(@NotNull ValueReader reader) throws DataException {
        // Current values act as defaults, so an absent "url" key keeps the URL given to
        // createWithUrl.
        this.url = reader.getString("url", this.url);
        this.username = reader.getString("username", this.username);
        // Unlike url and username, the password is replaced outright by what resolveStyle returns,
        // with no current value as fallback.
        this.password = resolveStyle(reader, "password");
    }

}
