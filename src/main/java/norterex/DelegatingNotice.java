/*
 * Adapts a Problem to the notification interface. Rendering and user responses are forwarded to
 * the wrapped problem. The constructor also stores the owning manager, a persistence flag and a
 * marker file, and createListener uses the last two.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class DelegatingNotice extends Notification
{
  final Problem problem;
  final boolean persistent;
  final File markerFile;
  final RepositoryProblemManager repoOwner;

  DelegatingNotice(RepositoryProblemManager repoOwner, String key, String title, String description, Severity2 severity, NotificationGroup group, boolean selectable, ItemObserver observer, Problem problem, boolean persistent, File markerFile)
  {
    super(key, title, description, severity, group, selectable, observer);

    this.repoOwner = repoOwner;
    this.problem = problem;
    this.persistent = persistent;
    this.markerFile = markerFile;
  }

  @Override
  public void render(@NotNull TextAttributes text)
  {
    if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    this.problem.describe(text);
  }

  @Override
  public void handleResponse(@NotNull String response)
  {
    if (response == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // Problems that do not override handleAction fall back to the base version, which only checks
    // its arguments, so the response has no further effect.
    this.problem.handleAction(this, response);
  }

  @Override
  public void createListener()
  {
    // Whether the notice stays selectable follows the persistence flag passed at construction.
    setSelectable(this.persistent);
    this.repoOwner.ignoredFiles.add(this.markerFile);
  }
}
