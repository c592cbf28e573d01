/*
 * Pairs an action target with a repository-relative node path and presents the pair as a
 * Changeset. The name, relative path and repository path come from the node. The file comes from
 * asking the target to resolve the node, and the target also serves as the root.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class FileEntry2 implements Changeset {

    @NotNull
    private final ActionTarget target;
    @NotNull
    private final UnixPath node;

    public FileEntry2(@NotNull ActionTarget target, @NotNull UnixPath node) {
        this.target = target;
        this.node = node;
    }

    @Override
    public final boolean equals(Object o) {
        // equals and hashCode both throw, so an instance can't be compared with equals or used as
        // a key in a hash-based collection.
        throw new RegistrationException();
    }

    @Override
    public final int hashCode() {
        throw new RegistrationException();
    }

    @Override
    public final String toString() {
        // The string form puts the target in brackets before the node path.
        return "[" + target + "] " + node;
    }

    @NotNull
    public final ActionTarget getTarget() {
        return target;
    }

    @NotNull
    @Override
    public final String getName() {
        return node.getName();
    }

    @NotNull
    @Override
    public final String getRelativePath() {
        return PathUtils2.toRelativeString(node);
    }

    @NotNull
    @Override
    public final File getFile() {
        return target.resolve(node);
    }

    @NotNull
    @Override
    public final UnixPath getRepoPath() {
        return node;
    }

    /**
     * The target doubles as the grouping key, since ActionTarget extends RepositoryRoot.
     */
    @NotNull
    @Override
    public RepositoryRoot getRoot() {
        return getTarget();
    }
}
