package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a ref together with the commit it points to.
 */
public interface CommitRefProvider {
    @NotNull
    TextSource2 getCommitId();

    @NotNull
    BranchName getRef();
}
