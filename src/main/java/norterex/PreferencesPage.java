/*
 * Builds the preferences dialog as a tree of setting pages and moves values between those pages
 * and editable copies of the preferences and tool registry. The caller must call attach before the
 * shell opens. populateShell then loads every page from the editor copies. On affirmation,
 * runApply writes the pages back, computes the changed and restart flags, and hands control to
 * saveThenFinish. saveThenFinish may first store the proxy password, then saves all three editors
 * and finishes the dialog. Several pages can be hidden through system properties. A hidden page's
 * field stays null, and every later use checks for that.
 */
package norterex;

import com.miratra.norterex.Preferences;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class PreferencesPage extends TreeWizardPage {
    /**
     * Read once when the class loads, defaulting to true. A false value leaves the matching page
     * field null, so the page is never built, added, loaded or saved.
     */
    private static final boolean executablesVisible = SystemProps.getBooleanProperty("preferences.executables.visible", true);
    private static final boolean externalToolsVisible = SystemProps.getBooleanProperty("preferences.externalTools.visible", true);
    private static final boolean compareToolsVisible = SystemProps.getBooleanProperty("preferences.compareTools.visible", true);
    private static final boolean conflictSolverVisible = SystemProps.getBooleanProperty("preferences.conflictSolver.visible", true);
    private static final boolean spellCheckVisible = SystemProps.getBooleanProperty("preferences.spellCheck.visible", true);
    private static final boolean proxyVisible = SystemProps.getBooleanProperty("preferences.proxy.visible", true);
    private static final boolean updateCheckVisible = SystemProps.getBooleanProperty("preferences.updateCheck.visible", true);
    /**
     * The privacy switch falls back to the bug-reports property. With neither property set it is
     * true. With only bug-reports set to false it is false. With privacy set to true, it is true
     * whatever bug-reports says.
     */
    private static final boolean privacyVisible = SystemProps.getBooleanProperty("preferences.privacy.visible", SystemProps.getBooleanProperty("preferences.bugReports.visible", true));
    private static final boolean propertiesVisible = SystemProps.getBooleanProperty("preferences.properties.visible", true);
    /**
     * A one-element array used as an out-parameter. compareToolsPanel.saveTo receives it and can
     * set its element, and isDirty reads it back. Nothing in this class resets it.
     */
    private final boolean[] changedFlag = new boolean[1];
    /**
     * The hosting providers passed to the constructor. The hosting page loads accounts from this
     * object directly and copies them back into it, not through the configurator that attach
     * creates.
     */
    private final HostingProviders settings;
    private final InstallLayout context;
    /**
     * The property store the low-level properties page binds to when loading and collects changes
     * from when applying.
     */
    private final PropertyRegistry configStore;
    private final ExecutablesPage executablesPanel;
    private final AuthenticationPreferencesPage externalToolsPanel;
    private final UiPreferencesPage compareToolsPanel;
    private final TextSettingsPage textEditorsPanel;
    private final HostingProvidersPage editorSettingsPanel;
    private final CommandsPage keyBindingsPanel;
    private final LogPreferencesPage fileSystemPanel;
    private final RefreshPage colorsPanel;
    private final BackgroundCommandsPage fontsPanel;
    private final CompareOptionsPage mergeToolsPanel;
    private final ToolsPreferencePage gitExecutablePanel;
    private final ConflictOptionsPage conflictSolverPanel;
    private final SpellCheckPreferencePage spellCheckPanel;
    private final ProxyPage proxyPanel;
    private final UpdatePreferencesPanel updateCheckPanel;
    private final GravatarPage privacyPanel;
    private final LowLevelPropertiesPage propertiesPanel;
    /**
     * Set by attach and cleared by releaseHandles. attach must run before the shell opens, since
     * populateShell and onAffirmation read its result unguarded.
     */
    CloneSession sessionHandle;
    /**
     * Created in attach from the hosting providers. It is only saved in releaseHandles and its
     * result is never read here.
     */
    private CloneSession optionsHandle;
    /**
     * Its result is the ToolRegistry copy that receives the variable source and is handed to the
     * tools page.
     */
    private CloneSession storeHandle;
    /**
     * Reset to false at the start of each runApply, then ORed with what the executables, UI and
     * properties pages report.
     */
    private boolean changed;
    /**
     * Assigned only when the properties page exists. Without that page it keeps its earlier value,
     * false on a new instance.
     */
    private boolean needsRestart;

    public PreferencesPage(EntryRegistry entryRegistry,
                           EncryptedDictionary credentials,
                           HostingProviders hostingProviders,
                           PropertyRegistry configStore,
                           TaskContext taskContext,
                           License license,
                           InstallLayout context,
                           @NotNull String[] names,
                           WindowStateProvider windowState,
                           @NotNull DialogParent parent) {
        super(67696, names, parent);
        if (names == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
        }
        this.settings = hostingProviders;
        this.context = context;
        this.configStore = configStore;
        this.setTitle("Preferences");
        this.setSettings("preferences", windowState);
        // A DPI-scaled value passed to several pages. A DPI factor of 1 gives 500 and a factor of
        // 2 gives 1000.
        int scale = 500 * DpiUtil.getDpiFactor(this.getShell());
        // These pages are always built. The ones further down are built only when their static
        // visibility switch is true.
        this.keyBindingsPanel = new CommandsPage();
        this.fileSystemPanel = new LogPreferencesPage();
        this.executablesPanel = executablesVisible ? new ExecutablesPage(taskContext, scale, parent) : null;
        this.externalToolsPanel = new AuthenticationPreferencesPage(entryRegistry, credentials, parent);
        this.colorsPanel = new RefreshPage();
        this.fontsPanel = new BackgroundCommandsPage();
        this.compareToolsPanel = new UiPreferencesPage(parent);
        this.textEditorsPanel = new TextSettingsPage("Built-in Text Editors", true, parent);
        this.editorSettingsPanel = new HostingProvidersPage(scale, taskContext, parent);
        this.gitExecutablePanel = externalToolsVisible ? new ToolsPreferencePage(context, scale, parent) : null;
        this.mergeToolsPanel = compareToolsVisible ? new CompareOptionsPage(scale, parent) : null;
        this.conflictSolverPanel = conflictSolverVisible ? new ConflictOptionsPage(scale, parent) : null;
        this.spellCheckPanel = spellCheckVisible ? new SpellCheckPreferencePage(parent) : null;
        // The proxy page gets a secondary application path and an explanatory text that names the
        // update check, so that text follows UpdateStrings.
        this.proxyPanel = proxyVisible ? new ProxyPage(AppLocations.getSecondaryPath(), "The proxy is primarily used for the " + UpdateStrings.getUpdateCheckName() + ". It will also be used for Git HTTP(s) connections if no reasonable system proxy configuration seems to be present already (see documentation for details).", scale) : null;
        // The update page is told whether the license is cancelled and whether this build is a
        // trial. The two literal flags are passed unchanged.
        this.updateCheckPanel = updateCheckVisible ? new UpdatePreferencesPanel(license.isCancelled(), false, true, BuildInfo5.getInstance().isTrial()) : null;
        this.privacyPanel = privacyVisible ? new GravatarPage() : null;
        this.propertiesPanel = propertiesVisible ? new LowLevelPropertiesPage(scale, parent) : null;
    }

    @Override
    protected void populate(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The key-bindings page is a root card. The log, refresh, background-commands,
            // optional executables and authentication pages become its children in the order they
            // are added.
            PageCard card = this.addPage(this.keyBindingsPanel, (PageCard) null, composite);
            this.addPage(this.fileSystemPanel, card, composite);
            this.addPage(this.colorsPanel, card, composite);
            this.addPage(this.fontsPanel, card, composite);
            if (this.executablesPanel != null) {
                this.addPage(this.executablesPanel, card, composite);
            }

            this.addPage(this.externalToolsPanel, card, composite);
            // The UI page is a second root card, holding the text editor page and, when visible,
            // the spell check page.
            PageCard editorCard = this.addPage(this.compareToolsPanel, (PageCard) null, composite);
            this.addPage(this.textEditorsPanel, editorCard, composite);
            if (this.spellCheckPanel != null) {
                this.addPage(this.spellCheckPanel, editorCard, composite);
            }

            this.addPage(this.editorSettingsPanel, (PageCard) null, composite);
            // When the tools page is hidden, toolsCard is null. The compare and conflict pages are
            // then added with a null parent, so they become root cards instead of children.
            PageCard toolsCard = this.gitExecutablePanel != null ? this.addPage(this.gitExecutablePanel, (PageCard) null, composite) : null;
            if (this.mergeToolsPanel != null) {
                this.addPage(this.mergeToolsPanel, toolsCard, composite);
            }

            if (this.conflictSolverPanel != null) {
                this.addPage(this.conflictSolverPanel, toolsCard, composite);
            }

            // The remaining optional pages are always added as root cards.
            if (this.proxyPanel != null) {
                this.addPage(this.proxyPanel, (PageCard) null, composite);
            }

            if (this.updateCheckPanel != null) {
                this.addPage(this.updateCheckPanel, (PageCard) null, composite);
            }

            if (this.privacyPanel != null) {
                this.addPage(this.privacyPanel, (PageCard) null, composite);
            }

            if (this.propertiesPanel != null) {
                this.addPage(this.propertiesPanel, (PageCard) null, composite);
            }

        }
    }

    /**
     * Pages write into the preferences editor first. Saving and finishing only happen through the
     * callback. On UserException the error is shown and super.onAffirmation is not reached.
     */
    @Override
    protected void onAffirmation() {
        try {
            // The session editor's result is the Preferences copy that every page writes into.
            // Nothing reaches the real preferences until releaseHandles saves the editors.
            this.runApply((Preferences) this.sessionHandle.getResult(), () -> {
                this.saveThenFinish();
            });
        } catch (UserException e) {
            ExceptionDisplay.show(e, this.getOwner());
        }

    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        if (shell == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The base shell is populated first, then every page is loaded from the editor copies.
            // So attach must already have set both handles here.
            super.populateShell(shell);
            this.applySession((Preferences) this.sessionHandle.getResult(), (ToolRegistry) this.storeHandle.getResult());
        }
    }

    public void attach(@NotNull Preferences preferences, @NotNull HostingProviders hostingProviders, @NotNull ToolRegistry toolRegistry) {
        if (preferences == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (hostingProviders == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (toolRegistry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            // Each call creates a fresh editor or resolver. The three handles stay in use until
            // releaseHandles saves and clears them.
            this.sessionHandle = preferences.createEditor();
            this.optionsHandle = hostingProviders.createConfigurator();
            this.storeHandle = toolRegistry.createVariableResolver();
        }
    }

    /**
     * Meaningful only after runApply has run. It reflects the last apply attempt, even one whose
     * finishing step did not run.
     */
    public boolean isChanged() {
        return this.changed;
    }

    public boolean needsRestart() {
        return this.needsRestart;
    }

    /**
     * Reads the element that compareToolsPanel.saveTo may have set. It is separate from isChanged.
     */
    public boolean isDirty() {
        return this.changedFlag[0];
    }

    /**
     * Wraps this page and the install layout as the variable source for the tool registry.
     * applySession is its only caller here.
     */
    private ToolEnvironment createListener(InstallLayout layout) {
        return new SettingsSnapshotAdapter(this, layout);
    }

    private void saveThenFinish() {
        // The proxy password is stored through an HttpAuth built over the edited preferences'
        // credential store. The handles are released only in that call's callback, so saving waits
        // for the password step.
        if (this.proxyPanel != null) {
            this.proxyPanel.storePassword(new HttpAuth(((Preferences) this.sessionHandle.getResult()).getCredentialStore(), this.getOwner()), () -> {
                this.releaseHandles();
            });
        } else {
            // Without a proxy page, the editors are saved and the dialog finishes at once.
            this.releaseHandles();
        }

    }

    private void applySession(Preferences preferences, ToolRegistry toolRegistry) {
        // One GitSettings object is shared by the key-bindings, log-independent refresh,
        // background-commands, compare and conflict pages. Each reads its own part of it.
        GitSettings gitSettings = preferences.getActionSettings();
        if (this.executablesPanel != null) {
            this.executablesPanel.load(preferences.getGitSettings(), preferences.getHgSettings());
        }

        this.externalToolsPanel.loadFrom(preferences);
        this.compareToolsPanel.loadFrom(preferences.getProjectSettings(), preferences.getDateFormatSettings(), preferences.getUiSettings());
        this.textEditorsPanel.loadFrom(preferences.getSettingsHolder());
        if (this.spellCheckPanel != null) {
            this.spellCheckPanel.loadSettings(preferences.getSpellCheck());
        }

        // The hosting page works on the constructor's HostingProviders object, not on an editor
        // copy.
        this.editorSettingsPanel.setAccountStore(this.settings);
        this.keyBindingsPanel.readConfig(gitSettings);
        // The log page and the privacy page both read from the same ref settings object.
        this.fileSystemPanel.loadPreferences(preferences.getRefSettings());
        this.colorsPanel.readConfig(gitSettings);
        this.fontsPanel.readConfig(gitSettings);
        if (this.mergeToolsPanel != null) {
            this.mergeToolsPanel.loadOptions(gitSettings.getCompareOptions());
        }

        if (this.conflictSolverPanel != null) {
            this.conflictSolverPanel.loadOptions(gitSettings.getConflictSolverOptions());
        }

        if (this.gitExecutablePanel != null) {
            // The registry gets its variable source before the tools page receives it. The tools
            // page is only configured when it is visible.
            toolRegistry.setVariables(this.createListener(this.context));
            this.gitExecutablePanel.setToolList(toolRegistry);
        }

        if (this.proxyPanel != null) {
            this.proxyPanel.load(preferences.getProxySettings(), new HttpAuth(preferences.getCredentialStore(), this.getOwner()));
        }

        if (this.updateCheckPanel != null) {
            this.updateCheckPanel.loadFrom(preferences.getUpdateCheck());
        }

        if (this.privacyPanel != null) {
            // The privacy page gets the editable preferences as a report source and then loads its
            // settings from the shared ref settings.
            this.privacyPanel.addReportSource(preferences.asPreferences());
            this.privacyPanel.loadSettings(preferences.getRefSettings());
        }

        if (this.propertiesPanel != null) {
            this.propertiesPanel.bindProperties(this.configStore);
        }

    }

    private void runApply(Preferences preferences, Runnable runnable) throws UserException {
        GitSettings gitSettings = preferences.getActionSettings();
        // The changed flag starts over on each apply, so it never carries over from an earlier
        // attempt.
        this.changed = false;
        if (this.executablesPanel != null) {
            this.changed |= this.executablesPanel.applyChanges();
        }

        // The authentication, text, spell check, hosting, key-bindings, log, refresh, background,
        // compare, conflict, proxy, update and privacy pages only write values. Their return
        // values do not feed the changed flag.
        this.externalToolsPanel.saveTo(preferences);
        this.changed |= this.compareToolsPanel.saveTo(preferences.getProjectSettings(), preferences.getDateFormatSettings(), preferences.getUiSettings(), this.changedFlag);
        this.textEditorsPanel.saveTo(preferences.getSettingsHolder());
        if (this.spellCheckPanel != null) {
            this.spellCheckPanel.saveSettings(preferences.getSpellCheck());
        }

        this.editorSettingsPanel.copyAccounts(this.settings);
        this.keyBindingsPanel.writeConfig(gitSettings);
        // The log page and, further down, the privacy page both save into the same ref settings.
        // The privacy page writes last.
        this.fileSystemPanel.savePreferences(preferences.getRefSettings());
        this.colorsPanel.writeConfig(gitSettings);
        this.fontsPanel.writeConfig(gitSettings);
        if (this.mergeToolsPanel != null) {
            this.mergeToolsPanel.saveOptions(gitSettings.getCompareOptions());
        }

        if (this.conflictSolverPanel != null) {
            this.conflictSolverPanel.saveOptions(gitSettings.getConflictSolverOptions());
        }

        if (this.proxyPanel != null) {
            this.proxyPanel.store(preferences.getProxySettings());
        }

        if (this.updateCheckPanel != null) {
            this.updateCheckPanel.storeTo(preferences.getUpdateCheck());
        }

        if (this.privacyPanel != null) {
            this.privacyPanel.addOutputSink(preferences.asPreferences());
            this.privacyPanel.saveSettings(preferences.getRefSettings());
        }

        if (this.propertiesPanel != null) {
            // Two out-arrays: the first reports whether a restart is needed and the second whether
            // anything changed. Both are read right after the call.
            boolean[] changeState = new boolean[1];
            boolean[] changedState = new boolean[1];
            this.propertiesPanel.collectChanges(this.configStore, changeState, changedState);
            this.needsRestart = changeState[0];
            this.changed |= changedState[0];
        }

        // With the executables page present, that page decides whether and when the finishing
        // runnable runs. Otherwise it runs immediately.
        if (this.executablesPanel != null) {
            this.executablesPanel.verifyAndRun(runnable, new ComponentShellTask(this));
        } else {
            runnable.run();
        }

    }

    /**
     * All three handles are saved before any is cleared, and the base onAffirmation runs last. Afterwards
     * onAffirmation or populateShell fail until attach is called again.
     */
    private void releaseHandles() {
        this.sessionHandle.save();
        this.optionsHandle.save();
        this.storeHandle.save();
        this.sessionHandle = null;
        this.optionsHandle = null;
        this.storeHandle = null;
        super.onAffirmation();
    }
}
