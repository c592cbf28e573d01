/*
 * Groups the application-wide services handed to views and dialogs: license and trial state,
 * credentials and proxy settings, frames and tasks, preferences and the event bus. ServiceHub
 * passes most of these through under its own names, and LicenseDialog and BlameSupport read the
 * license, frame and task entries from it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access point for application wide services; every getter but getDateFormatSource is declared not to
 * return null.
 */
public abstract interface Environment
{
  @NotNull
  public abstract FrameContext getFrameContext();

  @NotNull
  public abstract TaskContext getTaskContext();

  /**
   * ServiceHub.getAccountStore throws IllegalStateException if this returns null, since it
   * re-declares the value as non-null.
   */
  public abstract DateFormatSource getDateFormatSource();

  @NotNull
  public abstract RangeLookup getStatusSink();

  @NotNull
  public abstract LayoutPreferences getDeepGitUiConfiguration();

  @NotNull
  public abstract UpdateSettings getUpdateSettings();

  @NotNull
  public abstract Settings getSettings();

  @NotNull
  public abstract NotificationManager getNotificationManager();

  @NotNull
  public abstract GravatarCache getAvatarProvider();

  @NotNull
  public abstract KeyStrokeMapping getKeyStrokeMapper();

  @NotNull
  public abstract EventBus getEventBus();

  /**
   * The diff viewers feed the action registry that ServiceHub builds.
   */
  @NotNull
  public abstract RepositoryContext3 getDiffViewers();

  @NotNull
  public abstract Lifecycle getLifecycle();

  @NotNull
  public abstract PaneHost getPaneHost();

  @NotNull
  public abstract HttpProxySettings getConnectionSettings();

  @NotNull
  public abstract CredentialStore getCredentialStore();

  @NotNull
  public abstract Restarter getRestarter();

  @NotNull
  public abstract FrameManager getFrameManager();

  @NotNull
  public abstract InstallLayout getInstallLayout();

  @NotNull
  public abstract SuppressionStore getSuppressionStore();

  @NotNull
  public abstract TrialState getLicenseManager();

  @NotNull
  public abstract ReviewLicense getLicenseInfo();

  @NotNull
  public abstract ReportSource getReportSource();

  @NotNull
  public abstract SettingsHolder getSettingsHolder();

  @NotNull
  public abstract MergeSettings getMergeSettings();

  @NotNull
  public abstract BlamePreferences getBlamePreferences();

  @NotNull
  public abstract ChangeListener6 getLogContext();
}
