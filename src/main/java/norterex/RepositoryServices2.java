/*
 * A service-locator interface that hands out the application's shared collaborators through
 * accessors. Every accessor is annotated @NotNull, so implementations must never return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionFactory;

public interface RepositoryServices2
{
  @NotNull
  InstallLayout getInstallLayout();

  @NotNull
  AboutDialogOpener getAboutDialogOpener();

  @NotNull
  TaskContext getTaskContext();

  @NotNull
  UpdateController getUpdateController();

  @NotNull
  CredentialStore getCredentialStore();

  @NotNull
  LicenseFile getBranches();

  @NotNull
  SubscriptionLicenseUpdater getRemotes();

  @NotNull
  Restarter getRestarter();

  @NotNull
  ActionHandler getActionHandler();

  @NotNull
  FrameContext getFrameContext();

  @NotNull
  ActionFactory getActionFactory();

  @NotNull
  WindowStateProvider getWindowStateProvider();

  @NotNull
  SuppressionStore getSuppressionStore();

  @NotNull
  ProjectSink getMainController();

  @NotNull
  ClientContext getRepositories();

  /**
   * This is the only accessor named create rather than get. The interface does not say whether
   * each call yields a new TrialState or a shared one.
   */
  @NotNull
  TrialState createListener();

  @NotNull
  IdleTaskScheduler getBackgroundTaskScheduler();

  @NotNull
  NotificationManager getNotificationManager();

  @NotNull
  RepositoryResolver getRepositoryResolver();

  @NotNull
  ReportSource getReportSource();

  @NotNull
  SshSessionContext getSshSessionContext();

  @NotNull
  RepositoryDetector2 getRepositoryDetector();

  @NotNull
  FileMonitor getFileMonitor();
}
