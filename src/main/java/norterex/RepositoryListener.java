/*
 * Observer that ServiceHub hands to the update controller, keeping a reference to that hub; both
 * callbacks reject a null notification with IllegalArgumentException and have no further effect.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryListener
  implements ItemObserver
{
  final ServiceHub owner;

  RepositoryListener(ServiceHub services)
  {
    this.owner = services;
  }

  @Override
  public void onCreate(@NotNull Notification notification) {
    if (notification == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
  }

  @Override
  public void onProgress(@NotNull Notification notification, int progress)
  {
    if (notification == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
  }
}
