package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The tree that shows the repositories of a model registry: it is told when a model's path must be
 * rebuilt and when open repositories must be closed.
 */
public interface TreeListener {
    /**
     * The repositories currently open in the tree.
     */
    Set getOpenRepositories();

    /**
     * Closes the given repositories, all of which must be open.
     */
    void closeRepositories(@NotNull Set repositories);

    void rebuildPath(@NotNull ModelRegistry2 root);
}
