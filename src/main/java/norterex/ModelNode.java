package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of the immutable model nodes, each bound to a {@link ModelKey}.
 */
public abstract class ModelNode implements RepoProvider, FileBacked {
    /**
     * Never null; supplies the repository directory, repository-relative path and repository
     * context for every node.
     */
    private final @NotNull ModelKey key;

    protected ModelNode(@NotNull ModelKey key){
        this.key = key;
    }

    /**
     * Model nodes always report existing, whatever the state of the directory on disk.
     */
    @Override
    public final boolean exists() {
        return true;
    }

    @Override
    public final File getFile() {
        // Returns the repository's own root directory, not the top-level root held in the key.
        return key.getRepositoryDirectory();
    }

    @Override
    public final UnixPath getRepoFile() {
        return key.getRef();
    }

    @Override
    public final @NotNull UnixPath getRepoDirectory() {
        return UnixPath.ROOT;
    }

    @Override
    public @NotNull RepositoryRoot getContext() {
        return key.getRepository();
    }

    /**
     * @return key of this model
     */
    public final @NotNull ModelKey getKey(){
        return key;
    }
}
