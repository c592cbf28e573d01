package norterex;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable key of a model: a repository, optionally nested below a parent
 * key as a submodule.
 */
public class ModelKey {

    /**
     * The repository this key stands for.
     */
    private final RepositoryRoot repository;

    /**
     * Key of the enclosing repository, or null for a top-level repository.
     */
    private final ModelKey parent;

    /**
     * Root directory of the top-level repository.
     */
    private final File directory;

    /**
     * Path of this repository relative to the top-level repository root.
     */
    private final UnixPath ref;

    /**
     * Creates the key of a top-level repository.
     */
    public static ModelKey ofRepository(@NotNull RepositoryRoot repository){
        // A top-level key has no parent, its directory is its own root and its ref is the root
        // path.
        return new ModelKey(repository, null, repository.getDirectory(), UnixPath.ROOT);
    }

    /**
     * Creates the key of a submodule located at {@code ref} below the parent's repository.
     */
    public static ModelKey child(@NotNull ModelKey parent, @NotNull UnixPath ref){
        File repoDirectory = parent.repository.getDirectory();
        // The submodule repository is opened at ref below the parent's repository root, while the
        // stored ref is joined onto the parent's ref, so it stays relative to the top-level root.
        RepositoryRoot repository = new DirectoryRepository(new File(repoDirectory, ref.withoutLeadingSlash()));
        // Directory is inherited unchanged, so every key in a chain shares the top-level root
        // directory.
        return new ModelKey(repository, parent, parent.directory, UnixPath.join(parent.ref, ref));
    }

    private ModelKey(@NotNull RepositoryRoot repository, @Nullable ModelKey parent, @NotNull File directory, @NotNull UnixPath ref) {
        this.repository = repository;
        this.parent = parent;
        this.directory = directory;
        this.ref = ref;
    }

    @Override
    public String toString(){
        return repository.getDirectory() + " [" + ref + "]";
    }

    @Override
    public int hashCode(){
        // Hashes the repository root directory rather than the repository object, matching equals;
        // parent is left out, which is still consistent because equal keys have equal parents.
        return (repository.getDirectory().hashCode()) ^ directory.hashCode() ^ ref.hashCode();
    }

    @Override
    public boolean equals(Object o2){
        // Exact class match, so a subclass instance never equals a ModelKey.
        if (o2 == null || o2.getClass() != ModelKey.class){
            return false;
        }

        ModelKey community = (ModelKey) o2;

        // Repositories compare by root directory, so two keys built from different repository
        // objects for one directory are equal.
        return
                Objects.equals(repository.getDirectory(), community.repository.getDirectory())
                && Objects.equals(parent, community.parent)
                && Objects.equals(directory, community.directory)
                && Objects.equals(ref, community.ref);
    }

    public @NotNull UnixPath getRef() {
        return ref;
    }

    public @NotNull RepositoryRoot getRepository() {
        return repository;
    }

    public @NotNull File getRepositoryDirectory() {
        return repository.getDirectory();
    }

    public @Nullable ModelKey getParent() {
        return parent;
    }

    public @NotNull File getDirectory() {
        return directory;
    }
}
