package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Pull applicability for the collected repositories. isApplicable passes the whole set to the
 * coordinator, and the coordinator's result is returned as is.
 */
class PullSelectionJob extends OperationApplicability {
  final PullCoordinator coordinator;
  final PullAction2 owner;

  PullSelectionJob(PullAction2 owner, Set paths, ViewActionContext context, RepositoryContext repos, PullCoordinator coordinator) {
    super(paths, context, repos);
    this.owner = owner;
    this.coordinator = coordinator;
  }

  @Override
  protected boolean isApplicable(@NotNull Set refers) {
    if (refers == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return this.coordinator.pull(refers);
    }
  }
}
