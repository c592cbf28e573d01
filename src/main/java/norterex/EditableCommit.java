/*
 * Commit view used by EditAuthorAction, adding a repository, an optional message and a pushed
 * state.
 */
package norterex;

public interface EditableCommit
        extends CommitInfo4 {
    @org.jetbrains.annotations.NotNull
    public GitRepoSnapshot getRepository();

    @org.jetbrains.annotations.Nullable
    public String getMessage();

    public boolean isPushed();
}
