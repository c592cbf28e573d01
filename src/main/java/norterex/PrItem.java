/*
 * Abstract comment item; PrCommentsManager skips inactive items and resolves the anchor of each
 * active one to a branch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class PrItem {
    public abstract boolean isActive();
    @NotNull
    public abstract CommitAnchor getAnchor();
    @NotNull
    public abstract RepositoryIdentity getRepository();
}
