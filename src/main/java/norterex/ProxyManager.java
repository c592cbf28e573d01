/*
 * Supplies SVNKit's proxy settings for one server by querying the session handler with that
 * server's wrapped URL on every call, so nothing is cached here.
 */
package norterex;

import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.auth.ISVNProxyManager;

class ProxyManager implements ISVNProxyManager {
    private final RemoteSessionHandler authUi;
    private final SvnUrl serverKey;

    public ProxyManager(RemoteSessionHandler authUi, SvnUrl serverKey) {
        this.authUi = authUi;
        this.serverKey = serverKey;
    }

    public String getProxyHost() {
        return this.authUi.getUsername(this.serverKey);
    }

    public int getProxyPort() {
        return this.authUi.getRetryCount(this.serverKey);
    }

    public String getProxyUserName() {
        return this.authUi.getRealm(this.serverKey);
    }

    public String getProxyPassword() {
        return this.authUi.getPassword(this.serverKey);
    }

    public void acknowledgeProxyContext(boolean accepted, SVNErrorMessage errorMessage) {
        // Only a rejected proxy context that has an error message passes its text on; acceptance,
        // or rejection without a message, passes null.
        this.authUi.setUsername(this.serverKey, !accepted && errorMessage != null ? errorMessage.getMessage() : null);
    }
}
