/*
 * Pull-request operation that merges on the server rather than locally. The constructor passes its
 * arguments plus BitbucketServerTerms.TERMS to PullRequestOperation. The overridden runOperation
 * narrows the item to a PullRequestChangeEvent and calls mergeOnServer, which resolves a client
 * for the pull request's repository and asks the server to merge it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ServerMergeJob extends PullRequestOperation {
   public ServerMergeJob(PullRequestChangeEvent param1PullRequestRef, @NotNull GitRepoSnapshot param1Repository2, @NotNull ChangeListener8 param1ChangeListener8, @NotNull ServiceContext param1ServiceContext2, @NotNull BranchCallback param1BranchCallback, @NotNull DialogParent param1DialogParent) {
      // The superclass receives the arguments before they are validated here.
      super(param1PullRequestRef, param1Repository2, param1ChangeListener8, param1ServiceContext2, param1BranchCallback, BitbucketServerTerms.TERMS, param1DialogParent);
      if (param1Repository2 == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (param1ChangeListener8 == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (param1ServiceContext2 == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (param1BranchCallback == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (param1DialogParent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      }
   }

   /**
    * Any NorteRexException from credential resolution or from the merge propagates to the caller.
    */
   protected void mergeOnServer(@NotNull PullRequestChangeEvent param1PullRequestRef, @NotNull ServiceContext param1ServiceContext2, @NotNull GitRepoSnapshot param1Repository2, ClientEnvironment param1RepositoryEnvironment, CancelToken param1CancelToken, @NotNull DialogParent param1DialogParent) throws NorteRexException {
      // The repository id for credential lookup is taken from the details' commit ref provider and
      // cast to RepositoryId2. The first element of the resolved pair is the client, and the merge
      // call receives the whole details object.
      if (param1PullRequestRef == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1ServiceContext2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  StashCommitData stashCommitData = param1PullRequestRef.getDetails();
      ((StashClient)AbstractBitbucketAction.resolveCredentials(true, param1ServiceContext2, param1Repository2, (RepositoryId2)stashCommitData.getCommitRef().getProvider(), param1DialogParent).getFirst()).merge(stashCommitData);
   }

   /**
    * Checks indexes 0, 1, 2 and 5; a PrItem of another type fails the cast with ClassCastException
    * before any server call.
    */
   @Override
   protected void runOperation(@NotNull PrItem paramPrItem, @NotNull ServiceContext param1ServiceContext2, @NotNull GitRepoSnapshot param1Repository2, ClientEnvironment param1RepositoryEnvironment, CancelToken param1CancelToken, @NotNull DialogParent param1DialogParent) throws NorteRexException { if (paramPrItem == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1ServiceContext2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1DialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
      // The item must be a PullRequestChangeEvent, since the merge needs its details.
      mergeOnServer((PullRequestChangeEvent)paramPrItem, param1ServiceContext2, param1Repository2, param1RepositoryEnvironment, param1CancelToken, param1DialogParent);
   }
}
