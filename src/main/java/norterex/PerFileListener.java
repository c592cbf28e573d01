/*
 * An observer tied to one file. It forwards notification events to the manager's own observer. On
 * creation it also records the notification under its file in the manager's notificationsByFile.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class PerFileListener
  implements ItemObserver
{
  final File file;
  final RepositoryProblemManager repo;

  PerFileListener(RepositoryProblemManager repo, File file) {
    this.repo = repo;
    this.file = file;
  }

  @Override
  public void onCreate(@NotNull Notification notification) {
    if (notification == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    this.repo.observer.onCreate(notification);
    // Locks on the manager, so this write cannot interleave with other code that synchronizes on
    // the same manager. Progress events only forward and take no lock.
    synchronized (this.repo) {
      this.repo.notificationsByFile.put(this.file, notification);
    }
  }

  @Override
  public void onProgress(@NotNull Notification notification, int progress) {
    if (notification == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    this.repo.observer.onProgress(notification, progress);
  }
}
