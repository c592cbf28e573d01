package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a push that finds no remote add one to the repository first.
 */
public interface RemotePusher {
    /**
     * Asks for a new remote of the repository and adds it.
     */
    void addRemote(@NotNull GitRepoSnapshot repo);
}
