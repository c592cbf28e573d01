/*
 * Presents a GitLab remote as a server selection by forwarding server and label to it. getAccount
 * gives columns such as the repository name column the remote itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AccountEntry implements ServerSelection {
    private final GitLabRemote account;
    private final int index;

    AccountEntry(@NotNull GitLabRemote account, int index) {
        this.account = account;
        this.index = index;
    }

    @Override
    @NotNull
    public RemoteLocation getServer() {
        return this.account.getServer();
    }

    @Override
    @NotNull
    public String getLabel() {
        return this.account.getLabel();
    }

    public GitLabRemote getAccount() {
        return this.account;
    }
}
