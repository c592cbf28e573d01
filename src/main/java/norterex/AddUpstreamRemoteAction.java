/*
 * Environment callback that, once the client environment is ready, adds a git remote named
 * "upstream" for the selected server and then fetches from it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddUpstreamRemoteAction implements EnvironmentCallback {

    final ServerSelection selection;
    final UpstreamRemotePage owner;

    AddUpstreamRemoteAction(UpstreamRemotePage owner, ServerSelection selection) {
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public void onReady(@NotNull ClientEnvironment env,
                        @NotNull CommandListener listener,
                        @NotNull ProgressMonitor monitor) {
        NamedItem remote = new NamedItem("upstream");

        // The remote must be added before the fetch, because the fetch addresses it by name.
        env.getGitRemoteCommand().add(remote.getDescription(), selection.getServer(), listener);
        // The fetch reports to ProgressMonitor.NO_OP, not to the monitor passed in, so its
        // progress is not shown there.
        env.getRemoteFetcher().fetch(remote, null, false, false, false, 0, listener, ProgressMonitor.NO_OP);
    }
}
