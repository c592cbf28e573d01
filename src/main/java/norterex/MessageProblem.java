/*
 * Wraps any message string as a repository problem: the repository heading comes first, then the
 * stored message unchanged. Unlike the other problems, it takes the manager directly rather than a
 * reporter context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MessageProblem extends Problem
{
  final UnixPath repo;
  final String message;
  final RepositoryProblemManager context;

  MessageProblem(RepositoryProblemManager context, UnixPath repo, String message)
  {
    super(context, null);
    this.context = context;
    this.repo = repo;
    this.message = message;
  }

  @Override
  public void describe(@NotNull TextAttributes text) {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    RepositoryProblemManager.describeRepository(text, this.repo, true);
    text.setLinkData(this.message);
  }
}
