/*
 * Dialog that lets one repository pull from, or only fetch from, one remote, a chosen remote or
 * all remotes. openPullDialog shows it. createContent and populate build the widgets and buttons;
 * populateShell then runs refreshState, which enables the options, shows the tracking warning and
 * picks the default button based on whether the upstream branch is tracked and whether a remote is
 * SVN. Editor events re-run that logic. On affirmation, runPullOrFetch stores the choices in
 * pendingPull and writes the git.pull.* settings. askPullOrFetch covers the case of several
 * repositories, using a separate panel.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullDialog2 extends OptionDialog implements EditorListener
{
    /**
     * These three preferences are read once, when the class is initialized, so later changes are
     * not seen until restart. If preferPullButton is true, refreshState makes Fetch the default
     * button.
     */
    public static final boolean defaultToRebase = new PullDefaultToRebaseProperty().getValue();
    public static final boolean rememberByDefault = new PullRememberDefaultOption().getValue();
    public static final boolean preferPullButton = new PullFetchOnlyOption().getValue();


    /**
     * Only for more than one repository, which the assertion enforces. The plan flag stays true
     * only if every RepoPlan has a non-null plan; the first null one ends the scan.
     */
    public static void askPullOrFetch(@NotNull Map repositories,
                                      @NotNull DialogParent parent,
                                      @NotNull Settings settings, ObjectConsumer callback)
    {
        Assertions.check(repositories.size() > 1);

        boolean allPreparoEnabled = true;
        for (Iterator it = repositories.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry item = (Map.Entry) it.next();
            RepoPlan source =
                    (RepoPlan) item.getValue();
            if (null == source.getPlan())
            {
                allPreparoEnabled = false;
                break;
            }
        }

        (new PullOptionsPanel(PullStrings.pullOrFetchTitle(), "Do you want to pull or just fetch " + repositories.size() + " repositories?", PullDialog2.getHelpText(), "Pull", "Fetch", true, false, parent, allPreparoEnabled, settings, repositories, callback)).show(OptionHandler.DUMMY);
    }

    public static void openPullDialog(@NotNull GitRepoSnapshot source,
                                      @NotNull List remote, @NotNull NorteRexConfig options,
                                      @NotNull Settings settings, DialogParent parent, ObjectConsumer listener)
    {
        // The listener is handed to DeliverResultTask together with the dialog, so the result can
        // be read from the dialog once it closes.
        PullDialog2 dialog = new PullDialog2(source, remote, options, settings, parent);
        dialog.show(new DeliverResultTask(listener, dialog));
    }

    private final Settings settings;
    private final GitRepoSnapshot repository;
    private final List sources;
    private final NorteRexConfig branchState;

    private final UiAction pullOption;
    private final UiAction fetchOnlyOption;

    private Button pullButton;
    private Button fetchButton;
    private CheckboxField allRemotesCheckbox;
    private ObjectListField remoteSelector;

    private RadioButtonField rebaseOption;
    private RadioButtonField mergeOption;

    private CheckboxField updateTagsCheckbox;
    private CheckboxField rememberCheckbox;

    private Label branchWarningLabel;

    /**
     * Null until runPullOrFetch fills it, just before super.onAffirmation.
     */
    PullRequest pendingPull;

    @Override
    public void editorChanged(final @NotNull CheckableEditor field)
    {
        // The null checks are needed because the checkbox and the selector exist only when there
        // are several remotes.
        if (this.allRemotesCheckbox != null && field == this.allRemotesCheckbox)
        {
            // Toggling "all remotes" only enables or disables the selector. refreshState is not
            // re-run here.
            syncAllRemotesState();
        }
        else if (this.remoteSelector != null && field == this.remoteSelector.getWidget())
        {
            refreshState();
        }
        else
        {
            // The radio buttons also report to this listener. Their changes need no further
            // handling, and any other source fails the assertion.
            Assertions.check((field == this.rebaseOption) || (field == this.mergeOption));
        }
    }


    private PullDialog2(@NotNull GitRepoSnapshot source, @NotNull List remote, @NotNull NorteRexConfig options,
                        @NotNull Settings settings, @NotNull DialogParent parent)
    {
        // SWT.SHEET | SWT.DIALOG_TRIM
        super(268437600, "Pull commits from a remote repository",
                describePullAction(remote.size()), Icons.getPull(), parent);
        // At least one remote is required, because currentSource and createContent read
        // sources.get(0).
        Assertions.check(remote.size() > 0);

        this.repository = source;
        this.sources = remote;
        this.settings = settings;
        this.branchState = options;

        setTitle(PullStrings.pullOrFetchTitle());
        // Pull and Fetch Only are separate actions built with this dialog as their owner. They are
        // placed as the two affirmation buttons in populate.
        this.pullOption = new EnableTask(this);
        this.pullOption.setName("Pull");
        this.fetchOnlyOption = new DisableTask(this);
        this.fetchOnlyOption.setName("Fetch Only");
        this.fetchOnlyOption.refreshEnabled();

    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent)
    {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);

        final FormField remoteSection;

        // With several remotes, the "all remotes" checkbox starts from git.pull.fetchAll, which
        // defaults to true. The selector is disabled to match, and listeners are attached only
        // after these starting values are set.
        if (this.sources.size() > 1)
        {
            this.allRemotesCheckbox = new CheckboxField("Fetch from all remotes", panel);
            this.allRemotesCheckbox.setChecked(isFetchAllEnabled(this.settings));
            this.remoteSelector = RemoteUrlUtil.createChooser(PullStrings.remoteLabel(), panel);
            RemoteUrlUtil.selectDefault(this.remoteSelector, this.repository, this.sources);

            remoteSection = this.remoteSelector.getWidget();
            syncAllRemotesState();

            this.allRemotesCheckbox.addListener(this);
            this.remoteSelector.setHandler(this);
        }
        else
        {
            // With a single remote there is only a read-only text, and remoteSelector stays null.
            // currentSource relies on that null.
            remoteSection = ReadOnlyTextField
                    .createReadOnlyTextWithValue(PullStrings.remoteLabel(),
                            ((RemoteUrlEntry) this.sources.get(0)).getDisplayName(), panel);
        }

        final ExpandableTreePanel moreOptions = new ExpandableTreePanel("More Options", panel, this);
        // createMoreOptions must run before the applyStyle calls below, because it creates the
        // radio buttons and both checkboxes they style.
        Composite content = createMoreOptions(panel);
        moreOptions.setContent(content);

        if (this.allRemotesCheckbox != null)
        {
            this.allRemotesCheckbox.applyStyle(this.layout);
        }
        if (this.remoteSelector != null)
        {
            this.remoteSelector.accept(this.layout);
        }
        this.rebaseOption.applyStyle(this.layout);
        this.mergeOption.applyStyle(this.layout);
        this.updateTagsCheckbox.applyStyle(this.layout);
        this.rememberCheckbox.applyStyle(this.layout);

        GridLayoutHelper layout = GridLayoutHelper.createGridWith(panel, true);
        if (this.allRemotesCheckbox != null)
        {
            layout.addColumnSpacing();
        }
        // The remote section goes in the scaled column. The spacing column before it is added only
        // when the checkbox row needs it.
        int buttonColumnIndex = layout.addColumnScaled();
        layout.addColumnPadding();
        layout.addColumnGrow();
        if (this.allRemotesCheckbox != null)
        {
            layout.placeEntrySpan(this.allRemotesCheckbox, layout.addRowFixed(), 0, 1, 4);
            layout.addColumnFixed();
        }
        layout.placeItem(remoteSection, layout.addRowFixed(), buttonColumnIndex);

        layout.addSectionGapRow();
        // Both the "More Options" header and its content span every column created so far, which
        // is lastColumnIndex() + 1.
        layout.placeSpan(moreOptions.getControl(), layout.addRowFixed(), 0, 1, layout.lastColumnIndex() + 1);
        layout.addColumnFixed();
        layout.placeSpan(content, layout.addRowFixed(), 0, 1, layout.lastColumnIndex() + 1);

        return panel;
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar)
    {
        // Pull and Fetch both have the affirmation role. Which one is default is decided later, in
        // refreshState.
        this.pullButton = buttonBar.addButton(this.pullOption, ButtonRole.AFFIRMATION);
        this.fetchButton = buttonBar.addButton(this.fetchOnlyOption, ButtonRole.AFFIRMATION);
        buttonBar.addButton(this.cancelAction(), ButtonRole.CANCEL);

        this.layout.addButton(this.pullButton);
        this.layout.addButton(this.fetchButton);

        // The info label is shown by refreshState only when the upstream branch is not tracked by
        // the selected remote or remotes.
        this.branchWarningLabel = buttonBar.addIconLabel(IconRegistry.getInfoSmallIcon());
        this.branchWarningLabel.setToolTipText(
            "The current branch does not track a branch of the selected remote, so you can only fetch changes for other branches.");
    }

    @Override
    protected void populateShell(@NotNull Shell shell)
    {
        super.populateShell(shell);

        // refreshState runs here, after super.populateShell, because it needs the buttons and the
        // warning label from populate and it sets the default button.
        refreshState();

        // Applied after refreshState, which only enables or disables this checkbox in the two
        // cases it is reached.
        this.rememberCheckbox.setChecked(rememberByDefault);
    }

    @Override
    protected void focusFirstControl()
    {
        // Focuses whichever button refreshState made default. The assertion requires that one was
        // set.
        Assertions.checkNotNull(getDefaultButton()).setFocus();
    }

    @Override
    protected void onAffirmation()
    {
        runPullOrFetch(true);
    }

    /**
     * pull is true for Pull and false for Fetch Only. A null remote means all remotes, and it goes
     * into the single-entry map just like a selected remote.
     */
    void runPullOrFetch(boolean pull)
    {
        RemoteUrlEntry remote = currentSource();
        if (this.allRemotesCheckbox != null)
        {
            // git.pull.fetchAll is saved only when the all-remotes choice was offered.
            this.settings.setBoolean("git.pull.fetchAll", remote == null);
        }

        Map pullMap = Collections.singletonMap(this.repository, remote);
        Boolean rebase = this.rebaseOption.isSelected();

        boolean fetchTags = this.updateTagsCheckbox.isChecked();
        boolean setAsDefault = this.rememberCheckbox.isChecked();
        this.pendingPull = new PullRequest(pullMap, pull, rebase, fetchTags, setAsDefault);

        // The last button used is remembered only when Pull was enabled. For example, fetching
        // with Pull enabled stores defaultFetch = true, which makes Fetch the default next time;
        // fetching while Pull was disabled leaves the setting unchanged.
        if (this.pullButton.isEnabled())
        {
            this.settings.setBoolean("git.pull.defaultFetch", !pull);
        }

        super.onAffirmation();
    }

    /**
     * Merge and rebase share one SelectionGroup, and both report to editorChanged. The tag and
     * remember checkboxes get no listener and are read only in runPullOrFetch.
     */
    private Composite createMoreOptions(Composite parent)
    {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);

        SelectionGroup group = new SelectionGroup();
        this.mergeOption = new RadioButtonField(PullStrings.mergeFetchedChanges(), group, panel);
        this.rebaseOption = new RadioButtonField(PullStrings.rebaseOntoFetchedChanges(), group, panel);

        this.mergeOption.addListener(this);
        this.rebaseOption.addListener(this);

        this.updateTagsCheckbox = new CheckboxField("Update existing and fetch new tags", panel);
        this.rememberCheckbox = new CheckboxField("Remember as default for repository", panel);

        GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);

        layout.addColumnSpacing();
        layout.addColumnGrow();
        layout.placeRef(this.mergeOption, layout.addRowFixed(), 1);
        layout.addColumnFixed();
        layout.placeRef(this.rebaseOption, layout.addRowFixed(), 1);
        layout.addSectionGapRow();
        layout.placeEntry(this.updateTagsCheckbox, layout.addRowFixed(), 1);
        layout.addSectionGapRow();
        layout.placeEntry(this.rememberCheckbox, layout.addRowFixed(), 1);

        return panel;
    }

    private void syncAllRemotesState()
    {
        // Valid only in multi-remote mode, where both fields exist. The selector is disabled while
        // "all remotes" is checked.
        Assertions.checkNotNull(this.allRemotesCheckbox);
        Assertions.checkNotNull(this.remoteSelector);
        this.remoteSelector.setEnabled(!this.allRemotesCheckbox.isChecked());
    }


    /**
     * Three cases. Pull possible with an SVN remote forces rebase, disables merge, tags and
     * remember. Pull possible otherwise chooses rebase when pull.defaultToRebase is set or the
     * config mode for this link and upstream is REBASE, and merge in all other cases. Pull not
     * possible shows the warning and disables Pull.
     */
    private void refreshState()
    {
        RemoteUrlEntry remote = currentSource();
        if (isAvailableFor(this.repository, remote))
        {
            this.branchWarningLabel.setVisible(false);
            this.pullOption.setEnabledByUser(true);

            if (prefersRebase(remote))
            {
                this.rebaseOption.setEnabled(true);
                this.mergeOption.setEnabled(false);
                this.rebaseOption.onSelected();
                this.updateTagsCheckbox.setEnabled(false);
                this.rememberCheckbox.setEnabled(false);
            }
            else
            {
                RadioButtonField.selectExclusive(true, this.rebaseOption, this.mergeOption);
                this.updateTagsCheckbox.setEnabled(true);

                if (defaultToRebase || needsConfiguration(this.branchState, this.repository))
                {
                    this.rebaseOption.onSelected();
                }
                else
                {
                    this.mergeOption.onSelected();
                }

                this.updateTagsCheckbox.setChecked(isLocked(this.branchState));
                this.rememberCheckbox.setEnabled(true);
            }
        }
        else
        {
            this.branchWarningLabel.setVisible(true);
            this.pullOption.setEnabledByUser(false);

            RadioButtonField.selectExclusive(false, this.rebaseOption, this.mergeOption);
            this.updateTagsCheckbox.setEnabled(true);
            this.updateTagsCheckbox.setChecked(isLocked(this.branchState));
            this.rememberCheckbox.setEnabled(true);
        }

        boolean defaultToFetch;
        // Pull becomes the default only when it is enabled and neither preferPullButton nor
        // git.pull.defaultFetch is true. For example, with defaultFetch true, Fetch is the default
        // even though Pull is enabled.
        defaultToFetch = preferPullButton || this.settings.getBoolean("git.pull.defaultFetch", false);
        setDefaultButton((this.pullButton.isEnabled() && !defaultToFetch) ? this.pullButton : this.fetchButton);
    }

    private boolean prefersRebase(@Nullable RemoteUrlEntry remote)
    {
        // For a specific remote, its own SVN flag decides. For all remotes (null), a single SVN
        // remote among the sources is enough.
        if (remote != null)
        {
            return remote.isSvnEntry();
        }

        for (Iterator it = this.sources.iterator(); it.hasNext(); )
        {
            RemoteUrlEntry remote1 =
                    (RemoteUrlEntry) it.next();
            if (remote1.isSvnEntry())
            {
                return true;
            }
        }
        return false;
    }

    private boolean isAvailableFor(@NotNull GitRepoSnapshot upstream, @Nullable RemoteUrlEntry remote)
    {
        // The upstream branch is compared with each remote's ids. For all remotes, one match is
        // enough. A null upstream makes tracksBranch return false.
        BranchName data = upstream.getUpstream();
        if (remote != null)
        {
            return tracksBranch(remote, data);
        }

        for (Iterator it = this.sources.iterator(); it.hasNext(); )
        {
            RemoteUrlEntry remote1 =
                    (RemoteUrlEntry) it.next();
            if (tracksBranch(remote1, data))
            {
                return true;
            }
        }
        return false;
    }


    @Nullable
    private RemoteUrlEntry currentSource()
    {
        // Single-remote mode always returns that remote. In multi-remote mode, null stands for
        // "all remotes" while the checkbox is checked.
        if (this.remoteSelector == null)
        {
            Assertions.check(this.sources.size() == 1);
            return (RemoteUrlEntry) this.sources.get(0);
        }

        Assertions.checkNotNull(this.allRemotesCheckbox);
        return this.allRemotesCheckbox.isChecked() ?
                null : (RemoteUrlEntry) this.remoteSelector.getSelectedItem();
    }

    static boolean isFetchAllEnabled(Settings settings)
    {
        // Defaults to true, so "all remotes" starts checked until the user clears it once.
        return settings.getBoolean("git.pull.fetchAll", true);
    }

    private static boolean tracksBranch(RemoteUrlEntry remote, BranchName localBranch)
    {
        boolean tracks = remote.getRemoteIds().contains(localBranch);
        return localBranch != null && tracks;
    }

    private static String describePullAction(int remotes)
    {
        StringBuilder s = new StringBuilder();
        // For example, 2 remotes add the "Select the remote" sentence, while 1 remote starts
        // directly with "In contrast to".
        if (remotes > 1)
        {
            s.append("Select the remote repository to pull. ");
        }

        s.append("In contrast to ").append("Fetch Only").append(", Pull will also incorporate the fetched changes");

        s.append(" (expand the options below to configure).");
        return s.toString();
    }

    private static boolean needsConfiguration(NorteRexConfig config, @NotNull GitRepoSnapshot repository)
    {
        final MergeType option =
                config.getRebaseMode(repository.getLink(), repository.getUpstream());
        // True only when the configured mode is REBASE. null and other modes give false, which
        // leads refreshState to preselect merge unless pull.defaultToRebase is set.
        return (option == MergeType.REBASE);
    }

    private static boolean isLocked(NorteRexConfig config)
    {
        // Gives the configured fetch-tags flag. refreshState uses it as the tags checkbox's state.
        return config.isFetchTags();
    }

    private static String getHelpText()
    {
        return "You can change the Pull behavior in the Repository Settings.";
    }
}
