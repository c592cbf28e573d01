/*
 * Receives each commit the history walk visits; returning false stops the walk.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CommitConsumer {
    boolean onCommit(@NotNull Object commit, TreeEntry[] entries, @NotNull List parents, boolean changed);
}
