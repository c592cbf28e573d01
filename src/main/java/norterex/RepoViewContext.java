package norterex;

import org.eclipse.swt.dnd.Clipboard;
import org.jetbrains.annotations.NotNull;

/**
 * The services a Mercurial log window takes from the repository view that opens it: frame,
 * settings, notifications, background execution and the shared UI resources. None is null.
 */
public interface RepoViewContext {

  /** Creates the branch tree model of the window's ref tree. */
  @NotNull
  BranchTreeModel createRefTreeConfig(@NotNull ControlShellTask shellTask);

  @NotNull
  FrameContext getFrameContext();

  @NotNull
  ActionRegistry getActionRegistry();

  /** Runs background work for the window's models. */
  @NotNull
  TaskContext getBackgroundExecutor();

  @NotNull
  Clipboard getClipboard();

  @NotNull
  ColorRegistry getColors();

  @NotNull
  FontHolder getFonts();

  @NotNull
  TextOptions getTextOptions();

  @NotNull
  RevisionResolver getCommandRunner();

  @NotNull
  ContentProvider getFileDiffConfig();

  @NotNull
  HgRepositoryRegistry getFileTableConfig();

  @NotNull
  FileMonitor getFileMonitor();

  /** Tells whether the application is active, for the auto refresh. */
  @NotNull
  ActivityState getScheduler();

  @NotNull
  LayoutSettings getLayoutSettings();

  @NotNull
  ViewState getViewState();

  @NotNull
  GravatarCache getLinkOpener();

  @NotNull
  Payload getLogSettings();

  @NotNull
  Settings getThemeSettings();

  @NotNull
  NotificationManager getNotifications();

  @NotNull
  EventBus getSettingsEvents();

  @NotNull
  RepositoryManager getRepositoryManager();
}
