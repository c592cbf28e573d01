/*
 * Base for repository problems. Subclasses write their description into TextAttributes and may
 * override handleAction, whose default only checks its arguments. Construction goes through the
 * two-argument constructor, which delegates to the private one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class Problem
{
  final RepositoryProblemManager owner;

  private Problem(RepositoryProblemManager owner)
  {
    this.owner = owner;
  }

  public abstract void describe(@NotNull TextAttributes text);

  public void handleAction(@NotNull Notification notification, @NotNull String action)
  {
    if (notification == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
  }

  // The second argument is ignored; subclasses pass null.
  Problem(RepositoryProblemManager owner, RepositoryProblemReporterImpl context)
  {
    this(owner);
  }
}
