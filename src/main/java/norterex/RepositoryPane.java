/*
 * Main window for a set of Git or Mercurial repositories, chosen by isGit at construction, around
 * a ProjectPanel view. The constructor wires the view, key-stroke syncing, the tool menu and the
 * repository listener, then calls ensureInitialized. Shell callbacks then build the toolbar, where
 * createButtonBar sets window, and the menu bar and content. initShell subscribes to the settings
 * keys handled by RepositoryPaneSettingsListener. The title follows the selected repositories and
 * is refreshed by WindowTitleListener. onDisposed removes both listeners again.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import com.miratra.norterex.AppSettings2;
import com.miratra.norterex.UpdateManager;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryPane extends IndexedProject {

    final ProjectPanel view;

    private final RepositoryServices2 services;
    private final EventBus settingsBus;

    private final MenuBuilder2 windowState;
    private final KeyStrokeSynchronizer actionSink;

    private final PathListener settingsListener;
    private final ToggleAction4 panelContext;
    private final RepositoryStoreListener repoListener;

    private final ClientContext repoModel;
    private final SettingsRegistry toolRegistry;
    final ToolMenuBuilder toolActionFactory;

    /**
     * Set by createButtonBar and null until then; rebuildMenu and
     * RepositoryPaneContext.getControlHolder both depend on it.
     */
    ToolbarFactory window;

    /**
     * Must match the kind of the repositories given to markMissing, and decides which toolbar
     * settings key triggers a menu rebuild.
     */
    final boolean isGit;

    public RepositoryPane(@NotNull UpdateManager services, boolean isGit) {
        super(services);

        this.services = services;
        this.isGit = isGit;

        AppSettings2 userSettings = services.getAppContext();
        this.settingsBus = userSettings.getEventBus();

        this.windowState = services.getServiceLocator().getViewModel().getMenuBar();
        this.actionSink = new KeyStrokeSynchronizer(
                userSettings.getProject().getProject(),
                services.getServiceLocator().getViewModel().getActionContext());
        // A Git pane gets a RepositoryView built on the main presenter; a Mercurial pane gets a
        // MercurialRepositoryView built on the view controller.
        this.view = isGit
                ? new RepositoryView(services.getMainPresenter(), this, actionSink)
                : new MercurialRepositoryView(services.getViewController(), this, actionSink);

        this.toolRegistry = new SettingsRegistry();
        registerWindowSetting(toolRegistry);

        this.toolActionFactory = new RepositoryPaneToolMenuBuilder(this,
                userSettings.getToolRegistry());
        // The tool menu builder is reachable under the "tools" key of the registry that onCreate
        // later passes to buildMenuBar.
        toolRegistry.register("tools", toolActionFactory);

        this.settingsListener = new RepositoryPaneSettingsListener(this);
        this.repoListener = new WindowTitleListener(this);
        this.repoModel = userSettings.getRepositories();
        // repoListener is registered here, while settingsListener is only registered later, in
        // initShell.
        repoModel.addListener(repoListener);

        this.panelContext = new RepositoryPaneContext(this);

        // Called last, so every field, including view and the listeners, is already assigned when
        // it runs.
        ensureInitialized();
    }

    @Override
    protected Control createButtonBar(@NotNull Shell shell) {
        window = ToolbarFactory.forShell(shell);
        return window.getControl();
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite base) {
        return view.createPanel(base);
    }

    @Override
    protected void onCreate(@NotNull Shell shell) {
        windowState.buildMenuBar(view.getHandlers(), toolRegistry, shell);
        // Key strokes are synced right after the menu bar is built.
        applyPendingActions();
    }

    @Override
    protected void initShell(@NotNull Shell shell) {
        super.initShell(shell);
        updateWindowTitle();
        view.refresh2();

        // rebuildMenu uses window, so this relies on createButtonBar having run before initShell.
        rebuildMenu();

        // Only these four keys are acted on by RepositoryPaneSettingsListener; a new key needs handling
        // there too.
        settingsBus.addListener("settings.accelerators", settingsListener);
        settingsBus.addListener("settings.toolbar.git", settingsListener);
        settingsBus.addListener("settings.toolbar.hg", settingsListener);
        settingsBus.addListener("settings.preferences.tools", settingsListener);
    }

    @Override
    protected void findResizableShell(Shell shell) {
        view.showIn(shell, panelContext, toolActionFactory);
    }

    @Override
    protected void onDisposed() {
        // Removed first, so repository changes stop triggering title updates while the pane is
        // torn down.
        repoModel.removeListener(repoListener);
        doRefresh();
        settingsBus.removeListener(settingsListener);
        view.start();
        super.onDisposed();
    }

    @NotNull
    @Override
    protected CommandStatus getCloseRisk() {
        return view.getLayout();
    }

    @Override
    protected void closeOrExit(boolean isModified) {
        view.setBusy(isModified);
    }

    @Override
    public void doRefresh() {
        view.deactivate();
    }

    @NotNull
    @Override
    public ProjectPanel getPanel() {
        return view;
    }

    public void updateWindowTitle() {
        // Must run on the SWT thread; checkSwtThread checks this.
        UiThread.checkSwtThread();
        // Examples: one repo gives "name - [path] - " + app + version; three Git repos that form
        // exactly group Libs give "Libs - [3 Git repositories] - ..."; three without such a group
        // give "3 Git repositories - ..."; no selection gives just the app name and version.
        StringBuilder title = new StringBuilder();
        Set set = view.getSelectedItems();
        if (set.size() > 0) {
            if (set.size() == 1) {
                Repository repo = (Repository) set.iterator().next();
                title.append(repo.getName());
                title.append(" - [");
                title.append(PathPrefixMap.withTilde().toLocalPath(
                        repo.getAbsoluteDirectory().getAbsolutePath()));
                title.append("] - ");
            } else {
                RepositoryGroup group = commonGroupOf(set);
                if (group != null) {
                    title.append(group.getName());
                    title.append(" - [");
                }
                title.append(set.size());
                title.append(" ");
                title.append(view instanceof RepositoryView ? "Git" : "Hg");
                title.append(" repositories");
                if (group != null) {
                    title.append("]");
                }
                title.append(" - ");
            }
        }
        title.append(AppLocations.getSecondaryPath());
        title.append(" ");
        title.append(BuildInfo5.getInstance().getDisplayedVersion());
        // ReviewLicense.appendExpiration may add to the end of the title before it is set.
        ReviewLicense.appendExpiration(services.createListener(),
                services.getBranches(), title);
        setTitle(title.toString());
    }

    @Override
    public void markMissing(@NotNull Set items, boolean selected) {
        // Only the first item's kind is compared with isGit.
        Assertions.check(items.size() > 0);
        Assertions.check(((Repository) items.iterator().next()).isGit() == isGit);
        view.setSelectedItemsWithFlag(items, selected);
    }

    @Override
    public RepositoryStateTracker getRepositoryTracker() {
        return view.getSelector();
    }

    // Returns the group shared by all given repositories, provided the group contains exactly these repositories.
    @Nullable
    private RepositoryGroup commonGroupOf(Set repos) {
        RepositoryGroup common = null;
        // i flags the first pass: the first repository's group becomes the candidate, and each
        // later one must be that same group object.
        int i = 1;
        ClientContext repoDb = services.getRepositories();
        // The lock is held for the whole scan and released in finally, even if a lookup throws.
        repoDb.writeLock();
        try {
            for (Repository repo : (Set<Repository>) repos) {
                RepositoryGroup group = repoDb.getParentGroup(repo);
                if (i != 0) {
                    common = group;
                    i = 0;
                    continue;
                }
                if (common != group) {
                    return null;
                }
            }
            // Example: group G holds A, B and C; selecting A and B returns null, while selecting
            // all three returns G. An empty set or ungrouped repositories give null.
            if (common == null || repoDb.getGroupRepositories(common).equals(repos)) {
                return common;
            }
            return null;
        } finally {
            repoDb.writeUnlock();
        }
    }

    final void rebuildMenu() {
        ActionLookup lookup = view.getHandlers();
        ToolBarStructure host = view.getHost();

        // Visibility is updated before the toolbar is refilled from host through window.
        panelContext.updateVisibility();
        host.addFiltered(window, lookup);

        // The toolbar's context menu is built around the customize action and set on window.
        Menu menu = ToolbarMenu.createToolbarMenu(ActionIds.customize,
                lookup, getShell());
        window.setMenu(menu);
    }

    final void applyPendingActions() {
        // Each view action is synced through actionSink; this runs again whenever the accelerators
        // setting changes.
        Collection actions = view.getActions();
        for (UiAction action : (Collection<UiAction>) actions) {
            actionSink.sync(action);
        }
    }
}
