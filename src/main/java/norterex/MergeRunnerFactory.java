/*
 * Contract with six factory methods that each return a MergeRunner2 for one kind of input: a text
 * source with a version ref, a PullRequestRecord, or a PrItem.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MergeRunnerFactory {
   /**
    * The only method taking a TextSource2 and a VersionRef; its String must be non-null.
    */
   MergeRunner2 createForRequest(@NotNull TextSource2 param1TextSource2, @NotNull VersionRef param1VersionRef, @NotNull String param1String, @NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull ServiceContext param1ServiceContext2, @NotNull ChangeListener8 param1ChangeListener8, @NotNull DialogParent param1DialogParent);

   /**
    * createForBranch and createForRef take identical parameters; only the method chosen tells them
    * apart.
    */
   MergeRunner2 createForBranch(@NotNull PullRequestRecord param1PullRequestRecord, @NotNull String param1String, @NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull ChangeListener8 param1ChangeListener8, @NotNull DialogParent param1DialogParent);

   MergeRunner2 createForRef(@NotNull PullRequestRecord param1PullRequestRecord, @NotNull String param1String, @NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull ChangeListener8 param1ChangeListener8, @NotNull DialogParent param1DialogParent);

   /**
    * Unlike the two methods above, this one takes no String.
    */
   MergeRunner2 createForRepository(@NotNull PullRequestRecord param1PullRequestRecord, @NotNull GitRepoSnapshot param1Repository2, @NotNull RepositoryIdentity paramRepositoryIdentity, @NotNull ChangeListener8 param1ChangeListener8, @NotNull DialogParent param1DialogParent);

   MergeRunner2 createForNode(@NotNull PrItem param1PrItem, @Nullable String param1String, @NotNull GitRepoSnapshot param1Repository2, @NotNull ChangeListener8 param1ChangeListener8, @NotNull ServiceContext param1ServiceContext2, @NotNull DialogParent param1DialogParent);

   MergeRunner2 createForPath(@NotNull PrItem param1PrItem, @Nullable String param1String, @NotNull GitRepoSnapshot param1Repository2, @NotNull ChangeListener8 param1ChangeListener8, @NotNull ServiceContext param1ServiceContext2, @NotNull DialogParent param1DialogParent);
}
