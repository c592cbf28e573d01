/*
 * Holds one stored HTTP login for SVN: realm, user name, a password store and an accepted flag,
 * with most accessors synchronized on the instance. writeTo and readFrom persist realm, user name
 * and password only. readFrom leaves the accepted flag untouched, and SvnAuthenticationProvider
 * sets it after each login attempt.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SvnPasswordCredential extends AbstractStyleProvider implements RealmProvider, RealmCredential {

    private boolean accepted;
    private String realm;
    private String username;
    private CredentialStore password;

    public static SvnPasswordCredential create(AppContext2 context) {
        return new SvnPasswordCredential(context);
    }

    public static SvnPasswordCredential createWithRealm(AppContext2 context, String realm) {
        final SvnPasswordCredential svnPasswordCredential = new SvnPasswordCredential(context);
        svnPasswordCredential.realm = realm;
        return svnPasswordCredential;
    }

    /**
     * Copies everything but the realm. The new entry refers to the same password store object, so
     * a change made through one shows in the other.
     */
    public static SvnPasswordCredential copyWithRealm(String realm, SvnPasswordCredential svnPasswordCredential) {
        final SvnPasswordCredential svnPasswordCredential2 = new SvnPasswordCredential(svnPasswordCredential.getComparator());
        svnPasswordCredential2.accepted = svnPasswordCredential.accepted;
        svnPasswordCredential2.realm = realm;
        svnPasswordCredential2.username = svnPasswordCredential.username;
        svnPasswordCredential2.password = svnPasswordCredential.password;
        return svnPasswordCredential2;
    }

    private SvnPasswordCredential(AppContext2 context) {
        super(context);
    }

    @Override
	public String getRealm() {
        return realm;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized void setUsername(final String username) {
        this.username = username;
    }

    public synchronized boolean hasRealm() {
        return realm != null;
    }

    public synchronized boolean isAccepted() {
        return accepted;
    }

    public synchronized void setAccepted(final boolean accepted) {
        this.accepted = accepted;
    }

    @NotNull
    public synchronized CredentialStore getPassword() {
        // A missing password store is filled in through the inherited nonNull before returning. If
        // that still yields null, IllegalStateException is thrown.
        this.password = nonNull(this.password);

        final CredentialStore secureString = this.password;
        if (secureString == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return secureString;
    }

    @Override
    public synchronized void writeTo(@NotNull ValueWriter rx) {
        if(rx == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

        rx.putString("realm", realm);
        rx.putString("username", username);
        // The password goes through the inherited applyStyle instead of putString.
        applyStyle(rx, "password", password);
    }

    @Override
    public synchronized void readFrom(@NotNull ValueReader rv) throws DataException {
        if(rv == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

        // When no realm key was written, this falls back to an older url key, then to the current
        // realm. A missing username keeps the current value.
        realm = rv.getString("realm", rv.getString("url", realm));
        username = rv.getString("username", username);
        password = resolveStyle(rv, "password");
    }
}
