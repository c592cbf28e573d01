package norterex;

import com.miratra.norterex.Workspace;

import org.jetbrains.annotations.NotNull;

/**
 * What the actions and commit choosers of a log window need: its refresh and client factory, the
 * application context, the ref settings, the window states and settings of the window, the event
 * bus, date formats and executor, and the commit graph cache its choosers share.
 */
public class LogEnvironment implements ChooserContext {
  @NotNull private final PrioritizedEnvironmentFactory clientFactory;
  @NotNull private final Workspace workspace;
  @NotNull private final RefSettings refSettings;
  @NotNull private final RangeLookup windowStates;
  @NotNull private final DetailsCache repositoryCache;
  @NotNull private final EventBus eventBus;
  @NotNull private final ItemObserver notifications;
  @NotNull private final Settings settings;
  @NotNull private final DateFormatSource dateFormats;
  @NotNull private final TaskContext executor;
  @NotNull private final NodeCacheHolder nodeCacheHolder = new NodeCacheHolder();

  /**
   * @param clientFactory   the window's refresh, which opens the clients of its repositories
   * @param windowStates    the stored window states of dialogs opened from the window
   * @param repositoryCache the repository cache of the application
   * @param notifications   receives the notifications of commit rows
   * @param settings        the settings of the window
   */
  public LogEnvironment(@NotNull PrioritizedEnvironmentFactory clientFactory, @NotNull Workspace workspace,
                        @NotNull RefSettings refSettings, @NotNull RangeLookup windowStates,
                        @NotNull DetailsCache repositoryCache, @NotNull EventBus eventBus,
                        @NotNull ItemObserver notifications, @NotNull Settings settings,
                        @NotNull DateFormatSource dateFormats, @NotNull TaskContext executor) {
    this.clientFactory = clientFactory;
    this.workspace = workspace;
    this.refSettings = refSettings;
    this.windowStates = windowStates;
    this.repositoryCache = repositoryCache;
    this.eventBus = eventBus;
    this.notifications = notifications;
    this.settings = settings;
    this.dateFormats = dateFormats;
    this.executor = executor;
  }

  @Override
  @NotNull
  public CommitRow2 create(EdtHolder machine) {
    return new CommitRow2(clientFactory, dateFormats, executor, machine, settings, eventBus, notifications);
  }

  /**
   * The log root settings stored with the repository.
   */
  @Override
  @NotNull
  public LogRootSettings create(@NotNull RepositoryRoot repository) {
    return workspace.getSettings(repository).getLogOptions();
  }

  @Override
  @NotNull
  public DateFormatSource getDateFormatSource() {
    return dateFormats;
  }

  @Override
  @NotNull
  public RefSettings refSettings() {
    return refSettings;
  }

  @Override
  @NotNull
  public EnvironmentFactory getClientFactory() {
    return clientFactory;
  }

  @Override
  @NotNull
  public NodeCacheHolder getNodeCacheHolder() {
    return nodeCacheHolder;
  }

  @Override
  @NotNull
  public TaskContext getExecutor() {
    return executor;
  }

  @Override
  @NotNull
  public WindowStateProvider getWindowStateProvider() {
    return windowStates;
  }

  @Override
  @NotNull
  public EventBus getEventBus() {
    return eventBus;
  }

  @Override
  @NotNull
  public Settings getSettings() {
    return settings;
  }
}
