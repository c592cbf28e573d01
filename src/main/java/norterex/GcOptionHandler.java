/*
 * Reacts to the chosen commit option. Unless options.nothingElse is set, it commits the index
 * directly. Otherwise it queues a GcCommitOperation for the snapshot's repository set, or does
 * nothing when there is no snapshot.
 */
package norterex;

class GcOptionHandler implements OptionHandler {

  final ChangeFilter options;
  final StatusResult2 context;
  final GitRepoSnapshot repository;
  final DialogParent dialogParent;
  final GitCommitAction owner;

  GcOptionHandler(GitCommitAction owner, ChangeFilter options, StatusResult2 context, GitRepoSnapshot repository, DialogParent listener) {
    this.owner = owner;
    this.options = options;
    this.context = context;
    this.repository = repository;
    this.dialogParent = listener;
  }

  @Override
  public void handleOption(final int buttons) {
    if (!options.nothingElse) {
      owner.commitIndex(context, repository, dialogParent);
      return;
    }

    final GitRepoSnapshot repo = repository;
    if (repo == null) {
      return;
    }

    final KeyedSource repoSet = owner.createRepoSet(repo);
    // One repository set serves as both the operation's changeset and its commit target.
    owner.context.getTaskQueue().setRunner(new GcCommitOperation(this, repoSet, owner.onCommitted, owner.repositoryContext.getTrackingSettings(), repoSet));
  }

}
