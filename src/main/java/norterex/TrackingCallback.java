/*
 * Adapter passed to TrackingGraph.build that resolves commits through the evaluator's
 * CommitResolver. It supplies the snapshot's repository directory and the ref source opened for
 * this evaluation.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TrackingCallback implements BranchResolver {
  final GitRepoSnapshot context;
  final RefSource repositoryRef;
  final ProjectStateEvaluator evaluator;

  TrackingCallback(ProjectStateEvaluator evaluator, GitRepoSnapshot context, RefSource repositoryRef) {
    this.evaluator = evaluator;
    this.context = context;
    this.repositoryRef = repositoryRef;
  }

  @Override
  @Nullable
  public BranchName resolveCommit(@Nullable BranchName commitId, @Nullable GitFlowConfig gitFlowConfig) {
    // A missing commit is passed on as BranchName.head, so the resolver never receives null
    // here.
    if(commitId == null)
      commitId = BranchName.head;

    return evaluator.resolver.resolve(context.getDirectory(), commitId, gitFlowConfig, repositoryRef);
  }
}
