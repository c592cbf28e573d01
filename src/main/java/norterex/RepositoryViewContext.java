/*
 * Interface extending ServiceLocator that lists accessors for the models, settings, menus, caches
 * and UI services of a repository view. Every method is annotated @NotNull, so implementations
 * must return a value for each accessor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryViewContext extends ServiceLocator {
    @NotNull
    HgRepositoryRegistry getRepositoryModel();

    @NotNull
    RevisionResolver getRevisionResolver();

    @NotNull
    SaveableState getCommitList();

    @NotNull
    RootSettingsSource getChangedFiles();

    @NotNull
    ContextVisitor getStatusModel();

    /**
     * The only accessor here that takes an argument; the callback is passed in when the branch
     * tree model is requested.
     */
    @NotNull
    BranchTreeModel getTreeNode(EdtHolder callback);

    @NotNull
    CommitLogMenus getCommitLogMenus();

    @NotNull
    ToolBarStructure getToolBarStructure();

    @NotNull
    FrameContext getFrameContext();

    @NotNull
    KeyStrokeMapping getKeyStrokeMapping();

    @NotNull
    CompareEditorSettings createCompareEditorSettings();

    @NotNull
    GravatarCache getGravatarCache();

    @NotNull
    EventBus getEventBus();

    @NotNull
    FileOpenListener getFileOpenListener();

    @NotNull
    TaskContext getTaskContext();

    @NotNull
    BinaryFileDetector getFileTracker();

    @NotNull
    RangeLookup getRepositoryStatus();

    @NotNull
    RemoteCatalog getRemoteCatalog();

    /**
     * Returns the same type as getKeyStrokeMapping but is a separate accessor. Nothing here
     * requires the two to return the same object.
     */
    @NotNull
    KeyStrokeMapping getShortcutMapping();

    @NotNull
    Settings getSettings();

    @NotNull
    DateFormatSource getDateFormatSource();

    @NotNull
    ItemFactory getItemFactory();

    @NotNull
    SuppressionStore getSuppressionStore();

    @NotNull
    SelectionCallback getLogSink();

    @NotNull
    ToolRegistry getToolRegistry();

    @NotNull
    FileMonitor getWorkingSetHolder();

    @NotNull
    ContentProvider getContentProvider();

    @NotNull
    PaneHost getPaneHost();

    @NotNull
    CompareLauncher2 getCompareLauncher();

    @NotNull
    ActivityState getActivityState();

    @NotNull
    NotificationManager getNotificationManager();
}
