/*
 * Gives repository actions their collaborators: repository and config access, an environment
 * factory, a text source and the tracking settings, none of them null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public interface RepositoryActionContext extends CollectorProvider
{
  @NotNull
  DateFormatSource getRepositoryAccess();

  @NotNull
  HasChanges getConfigAccess();

  @NotNull
  EnvironmentFactory getEnvironment();

  @NotNull
  TaskContext getTextSource();

  @NotNull
  TrackingSettings getTrackingSettings();
}
