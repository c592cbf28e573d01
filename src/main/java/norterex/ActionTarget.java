package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository context that can resolve node paths and may have a parent model.
 */
public interface ActionTarget extends RepositoryRoot {
    @Nullable
    public FileModel getParentKind();

    public UnixPath resolveNode(UnixPath nodePath);
    /**
     * The path of the target in the model; node paths resolve against it.
     */
    @NotNull
    public UnixPath getKey();

    /**
     * Whether the target's directory is hidden in the file system (a dot directory, or one with
     * the hidden attribute on Windows).
     */
    default boolean isHidden() {
        return getDirectory().isHidden();
    }
}
