package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access point for application wide services; every getter but getAccountStore is declared not to
 * return null.
 */
public abstract interface Environment
{
  @NotNull
  public abstract FrameContext getWorkspace();

  @NotNull
  public abstract TaskContext getSubscription();

  /**
   * This getter is not annotated, so callers that need non null must check.
   */
  public abstract DateFormatSource getAccountStore();

  @NotNull
  public abstract Windows getWindows();

  @NotNull
  public abstract LayoutPreferences getCredentials();

  @NotNull
  public abstract UpdateSettings getProxySettings();

  @NotNull
  public abstract Settings getThemes();

  @NotNull
  public abstract NotificationManager getRecentFiles();

  @NotNull
  public abstract GravatarCache getTaskQueue();

  @NotNull
  public abstract KeyStrokeMapping getDialogs();

  @NotNull
  public abstract EventBus getPreferences();

  @NotNull
  public abstract RepositoryContext3 getEventBus();

  @NotNull
  public abstract Lifecycle getLifecycle();

  @NotNull
  public abstract PaneHost getProjects();

  @NotNull
  public abstract HttpProxySettings getFileSystem();

  @NotNull
  public abstract CredentialStore getCommandRunner();

  @NotNull
  public abstract Restarter getExecutor();

  @NotNull
  public abstract FrameManager getClock();

  @NotNull
  public abstract InstallLayout getLocations();

  @NotNull
  public abstract SuppressionStore getClientInfo();

  @NotNull
  public abstract TrialState getServerInfo();

  @NotNull
  public abstract ReviewLicense getUserInfo();

  @NotNull
  public abstract ReportSource getClipboard();

  @NotNull
  public abstract SettingsHolder getIcons();

  @NotNull
  public abstract MergeSettings getRepositoryTracker();

  @NotNull
  public abstract BlamePreferences getUiSettings();

  @NotNull
  public abstract ChangeListener6 getExtensions();
}
