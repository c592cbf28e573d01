/*
 * Applicability check for the push action on a single repository; its answer comes from canPush,
 * which also queues the dialog runner as a side effect.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class GerritPushFilterJob extends OperationApplicability {
  final BranchName branch;
  final GerritPushAction owner;

  GerritPushFilterJob(GerritPushAction host, Set refs, ViewActionContext context, RepositoryContext session, BranchName target) {
    super(refs, context, session);
    this.owner = host;
    this.branch = target;
  }

  @Override
  protected boolean isApplicable(@NotNull Set selection) {
    // Only the first element is read; GerritPushAction passes a singleton set.
    GitRepoSnapshot repository = (GitRepoSnapshot)Assertions.checkNotNull(selection.iterator().next());
    return this.owner.canPush(repository, this.branch);
  }
}
