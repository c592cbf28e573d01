/*
 * Builds MergeRunner2 actions for the Bitbucket Server integration, one kind per builder method.
 * The overridden MergeRunnerFactory methods accept general interface types, cast them to the
 * concrete types the builders need and delegate to a matching create method. Each argument is
 * therefore null-checked twice, once under each method's own argument numbering. Assign, unassign
 * and direct actions receive this factory and the ServiceContext held here, while the request and
 * comment-attachment actions receive the ServiceContext passed to the call. The
 * PullRequestProvider is handed only to MergeCommitCommentAction.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Both fields are final and set once, and every builder call returns a new action object, so the
 * same factory can serve many requests.
 */
class BitbucketActionFactory implements MergeRunnerFactory {
   /**
    * Service context bound at construction and given to the actions built by createAssign,
    * createUnassign and createDirect. The other builders use the context passed with each call
    * instead.
    */
   private final ServiceContext store;
   /**
    * Provider passed only into MergeCommitCommentAction, by createRequest.
    */
   private final PullRequestProvider resolver;

   /**
    * Neither argument is checked here. A null store is rejected later by the
    * AbstractBitbucketAction constructor, when an assign or unassign action is built.
    */
   public BitbucketActionFactory(ServiceContext store, PullRequestProvider resolvers) {
      this.store = store;
      this.resolver = resolvers;
   }

   /**
    * All eight arguments are checked for null, but only result, branch, actual and context reach
    * the action, together with the factory's provider. repoModel, identity, events and parent are
    * validated and then dropped.
    */
   public MergeRunner2 createRequest(@org.jetbrains.annotations.NotNull TextSource2 result, @org.jetbrains.annotations.NotNull VersionRef branch, @org.jetbrains.annotations.NotNull String actual, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryId2 identity, @org.jetbrains.annotations.NotNull ServiceContext context, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (result == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (actual == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
      } else {
         // A new action is built on each call, and it receives the per-call context, not
         // this.store.
         return new MergeCommitCommentAction(result, branch, actual, this.resolver, context);
      }
   }

   /**
    * Builds an action whose perform calls editComment on the resolved client with branch and
    * actual. repoModel, identity, events and parent are only null-checked; the repository and
    * identity used at run time come from the later run call on the returned action.
    */
   public MergeRunner2 createAssign(@org.jetbrains.annotations.NotNull AbstractRevision branch, @org.jetbrains.annotations.NotNull String actual, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryId2 identity, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (actual == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         // The action stores this factory, the bound store and the revision and key. The store
         // goes to the AbstractBitbucketAction constructor, which throws if it is null.
         return new BitbucketAssignAction(this, this.store, branch, actual);
      }
   }

   /**
    * Same shape as createAssign, but the returned action calls replyToComment with branch and
    * actual when it is performed.
    */
   public MergeRunner2 createUnassign(@org.jetbrains.annotations.NotNull AbstractRevision branch, @org.jetbrains.annotations.NotNull String actual, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryId2 identity, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (actual == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         // As in createAssign, the bound store passes through the AbstractBitbucketAction
         // constructor, so a null store fails here rather than at run time.
         return new BitbucketUnassignAction(this, this.store, branch, actual);
      }
   }

   /**
    * Builds a NodeVisitorAdapter from this factory, the bound store and branch. The remaining
    * arguments are validated only.
    */
   public MergeRunner2 createDirect(@org.jetbrains.annotations.NotNull AbstractRevision branch, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryId2 identity, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else {
         // The bound store, not a per-call context, is handed to the visitor.
         return new NodeVisitorAdapter(this, this.store, branch);
      }
   }

   public MergeRunner2 createBranch(@org.jetbrains.annotations.NotNull PullRequestChangeEvent change, @Nullable String revision, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull ServiceContext context, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (change == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         // The event, revision and context are all the visitor receives; repoModel, events and
         // parent go no further than this method.
         return new CommentAttachmentVisitor(change, revision, context);
      }
   }

   /**
    * Constructs the same CommentAttachmentVisitor as createBranch from the same three arguments.
    * The two methods differ only in which overridden method calls them.
    */
   public MergeRunner2 createBranchAlt(@org.jetbrains.annotations.NotNull PullRequestChangeEvent item, @Nullable String referece, @org.jetbrains.annotations.NotNull GitRepoSnapshot model, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull ServiceContext service, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (model == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (service == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         return new CommentAttachmentVisitor(item, referece, service);
      }
   }

   /**
    * Casts the item to PullRequestChangeEvent, so a PrItem of any other class throws
    * ClassCastException once the null checks here have passed. createBranchAlt then repeats the
    * same checks.
    */
   @Override
   public MergeRunner2 createForPath(@org.jetbrains.annotations.NotNull PrItem item, @Nullable String reference, @org.jetbrains.annotations.NotNull GitRepoSnapshot model, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull ServiceContext service, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (model == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (service == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         return this.createBranchAlt((PullRequestChangeEvent) item, reference, model, events, service, parent);
      }
   }

   /**
    * Routes to createBranch rather than createBranchAlt. Because both build identical visitors
    * from the same arguments, the result is the same either way.
    */
   @Override
   public MergeRunner2 createForNode(@org.jetbrains.annotations.NotNull PrItem node, @Nullable String reference, @org.jetbrains.annotations.NotNull GitRepoSnapshot model, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull ServiceContext service, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (model == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (service == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         return this.createBranch((PullRequestChangeEvent) node, reference, model, events, service, parent);
      }
   }

   /**
    * Narrows the record to AbstractRevision and the identity to RepositoryId2; either cast fails
    * with ClassCastException for other implementations.
    */
   @Override
   public MergeRunner2 createForRepository(@org.jetbrains.annotations.NotNull PullRequestRecord branch, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryIdentity identity, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else {
         // The cast identity is null-checked again inside createDirect but is not passed on to
         // NodeVisitorAdapter.
         return this.createDirect((AbstractRevision) branch, repoModel, (RepositoryId2) identity, events, parent);
      }
   }

   /**
    * Maps this request to createUnassign, so the resulting action calls replyToComment on the
    * client, with name as its key and the cast record as its revision.
    */
   @Override
   public MergeRunner2 createForRef(@org.jetbrains.annotations.NotNull PullRequestRecord branch, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryIdentity identity, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (name == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         return this.createUnassign((AbstractRevision) branch, name, repoModel, (RepositoryId2) identity, events, parent);
      }
   }

   /**
    * Maps this request to createAssign, so the resulting action calls editComment on the client,
    * with name as its key and the cast record as its revision.
    */
   @Override
   public MergeRunner2 createForBranch(@org.jetbrains.annotations.NotNull PullRequestRecord branch, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryIdentity identity, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (name == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else {
         return this.createAssign((AbstractRevision) branch, name, repoModel, (RepositoryId2) identity, events, parent);
      }
   }

   /**
    * Only the identity needs a cast here, since the other arguments already have the types
    * createRequest takes. Inside createRequest the cast identity is only null-checked and never
    * reaches the action.
    */
   @Override
   public MergeRunner2 createForRequest(@org.jetbrains.annotations.NotNull TextSource2 request, @org.jetbrains.annotations.NotNull VersionRef branch, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull GitRepoSnapshot repoModel, @org.jetbrains.annotations.NotNull RepositoryIdentity identity, @org.jetbrains.annotations.NotNull ServiceContext service, @org.jetbrains.annotations.NotNull ChangeListener8 events, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (request == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (branch == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (name == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (repoModel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (identity == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (service == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
      } else {
         return this.createRequest(request, branch, name, repoModel, (RepositoryId2) identity, service, events, parent);
      }
   }
}
