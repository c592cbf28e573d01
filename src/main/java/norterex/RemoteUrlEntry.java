/*
 * Wraps one configured remote, Git or SVN, for display and selection, together with the set of
 * branch refs that track it. RemoteUrlUtil creates the instances, and pickers label them by
 * display name and match repository branches against the remote ids.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteUrlEntry implements Describable2 {

    private final RemoteEntry2 entry;
    private final VcsType svnRoot;
    /**
     * Target refs of the branches that track this remote, as collected by RemoteUrlUtil.
     */
    private final Set remoteIds;

    public RemoteUrlEntry(@NotNull RemoteEntry2 entry, @NotNull Set remoteIds) {
        // The root is set only for SvnRemoteEntry entries and stays null for others, so getSvnRoot is
        // null exactly when isSvnEntry is false.
        this.svnRoot = entry instanceof SvnRemoteEntry ? entry.getTarget().getRepository() : null;
        this.entry = entry;
        this.remoteIds = remoteIds;
    }

    @Override
    public String toString() {
        return "[urlEntry=" + this.entry + "]";
    }

    @Override
    @NotNull
    public String getDescription() {
        // Same value as getName: the wrapped entry's name.
        String res = Checks.notNull(this.entry).getName();
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }

    /**
     * For SVN entries the remote name is the SVN root's string; for all others it is the entry's
     * own name.
     */
    public NamedItem toRemote() {
        return new NamedItem(this.svnRoot != null ? this.svnRoot.toString() : this.entry.getName());
    }

    /**
     * Label used by choosers and for sorting: the name followed by the URL in parentheses.
     */
    public String getDisplayName() {
        return this.getName() + " (" + this.getUrlString() + ")";
    }

    @NotNull
    public RemoteEntry2 getEntry() {
        RemoteEntry2 res = this.entry;
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }

    @NotNull
    public Set getRemoteIds() {
        // Callers get a read-only view, so later changes to the set passed in remain visible
        // through it.
        Set res = Collections.unmodifiableSet(this.remoteIds);
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }

    @NotNull
    public String getName() {
        String res = this.entry.getName();
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }

    @NotNull
    public String getUrlString() {
        String res = this.entry.getUrl().toUriString(false);
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }

    @Nullable
    public VcsType getSvnRoot() {
        return this.svnRoot;
    }

    /**
     * An entry that is neither a RemoteRef nor an SvnRemoteEntry answers false to both checks.
     */
    public boolean isGitEntry() {
        return this.entry instanceof RemoteRef;
    }

    public boolean isSvnEntry() {
        return this.entry instanceof SvnRemoteEntry;
    }
}
