/*
 * Resolves the auxiliary ref for a local branch from the journal settings of the repository root
 * that contains a directory. When nothing is recorded for that branch, it falls back to a default
 * ref name read from a string property. The fallback is used only if that ref is among the
 * remote's branch names. A fallback that is used is written into the ref history, so later calls
 * find it there without consulting the property again.
 */
package norterex;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AuxiliaryRefResolver implements CommitResolver {
    /**
     * Read on each resolve call rather than cached, so a changed default applies to the next
     * lookup without rebuilding the resolver.
     */
    private final com.miratra.q.core.prop.StringProperty refProperty;

    final RepositoryView owner;

    AuxiliaryRefResolver(RepositoryView view) {
        this.owner = view;
        this.refProperty = new JournalDefaultRefProperty(this);
    }

    @Override
    @Nullable
    public BranchName resolve(@NotNull File dir, @Nullable BranchName local, @Nullable GitFlowConfig gitflowConfig, @NotNull RefSource remote) {
        if (dir == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (remote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            RootSettingsSet serviceManager = this.owner.application.getComponents().getRootSettingsSet();
            RepositorySettings3 context = serviceManager.getRootSettings(dir);
            RefHistory refHistory = context.getJournalSettings();
            // Resolution against the stored history and the git-flow config happens first; the
            // default-ref fallback below only runs when this yields null.
            BranchName oldRef = RefHistory.resolve(refHistory, local, gitflowConfig);
            // The fallback applies only when a local branch was given and the history has no entry
            // for it at all, so an existing entry is never overwritten here even if it resolved to
            // null.
            if (oldRef == null && local != null && !refHistory.containsRef(local)) {
                String newRefName = this.refProperty.getValue();
                if (newRefName != null) {
                    BranchName newRef = BranchName.of(newRefName);
                    Set<BranchName> remoteBranches = remote.branchNames();
                    // Example: with the property set to refs/heads/auxiliary and no such branch on
                    // the remote, nothing is stored and null is returned.
                    if (remoteBranches.contains(newRef)) {
                        refHistory.putRef(local, newRef);
                        oldRef = newRef;
                    }
                }
            }

            return oldRef;
        }
    }
}
