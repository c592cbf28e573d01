/*
 * Bridges the status scan to initialization: handle null-checks the status, then passes it, the
 * entry and its url to the owning init command with the stored progress listener and layout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SubmoduleInitHandler implements EventHandler {
    final ProgressListener2 progress; final RepoPaths repo;
    final SvnSubmoduleInitCommand owner;
    SubmoduleInitHandler(SvnSubmoduleInitCommand owner, ProgressListener2 progress, RepoPaths repo) {
        this.owner = owner; this.progress = progress; this.repo = repo;
    }
    @Override
    public void handle(@NotNull RepoStatus status, @NotNull ExternalEntry external, SvnUrl svn) {
        Diagnostics.requireNotNull(status);
        owner.initializeSubmodule(status, external, progress, repo, svn);
    }
}
