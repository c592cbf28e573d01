/*
 * Dialog that lets the user pick changed files for a commit, or confirm a merge commit, and edit
 * the message, Detect moves and Amend. The constructor checks its arguments and builds the message
 * panel up front. createContent fills a split pane with the file tree on one side and the panel
 * and two checkboxes on the other, restoring any saved message. Tree and editor changes call
 * updateStatus, which shows the first error and enables OK only when there is none. On OK the
 * checked files and checkbox states are copied into fields for callers to read after closing, and
 * dispose saves the message text whatever way the dialog closed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDialog extends OptionDialog implements DateChangeListener, EditorListener {
    /**
     * Entries shown in the file tree. openShell hands them to the tree together with the rule for
     * their initial checks.
     */
    private final EntryList changesetNode;
    /**
     * When true, the initial checks come from SelectionFilter; when false, CommitSelector.ALL is
     * used.
     */
    private final boolean filterEnabled;
    /**
     * Switches the heading texts, selects the plain tree control and drops the at-least-one-file
     * requirement.
     */
    private final boolean mergeCommit;
    /**
     * Text put into the message panel when Amend gets checked. When null, checking Amend leaves
     * the message alone.
     */
    private final String amendMessage;
    /**
     * Shown as the Amend checkbox's hint. A non-null value also disables the checkbox.
     */
    @Nullable
    private final String headMessage;
    /**
     * Opens a working-directory comparison for the primary change of an item activated in the
     * tree.
     */
    private final CompareLauncher commitHandler;
    /**
     * Persistent Detect moves setting. It presets the checkbox and is written back only on OK.
     */
    private final OnOffState detectMovesOption;
    /**
     * Passed to the message panel. Its loaded and dirty flags drive SelectionFilter's initial
     * checks.
     */
    private final ChangeStatus2 options;
    /**
     * Restores the message when the content is built and receives the current text again in
     * dispose.
     */
    private final HgPendingMessage messageStore;
    private final TextOption panel;
    /**
     * Package-visible so that ReplaceMessageOption can record the answer to the replace-message
     * warning.
     */
    final SuppressionStore settings;
    /**
     * Null until createContent runs. It is package-visible because SelectedFilesProvider reads its
     * checked changesets.
     */
    ChangeListPanel fileTree;
    private CheckboxField detectMovesCheckbox;
    private CheckboxField amendCheckbox;
    /**
     * Result snapshots written only in onAffirmation. If the dialog is closed without OK they keep
     * their defaults (null and false).
     */
    private ChangesetCollection result2;
    private boolean detectMovesChecked;
    private boolean amendChecked;

    public CommitDialog(
            EntryList changesetNode,
            boolean filterEnabled,
            boolean mergeCommit,
            @Nullable String amendMessage,
            @Nullable String headMessage,
            @NotNull CompareLauncher commitHandler,
            @Nullable HgRepositoryNode node,
            @NotNull LogContext logContext,
            @NotNull WindowStateProvider windowState,
            @NotNull OnOffState detectMovesOption,
            @NotNull ChangeStatus2 options,
            @NotNull HgPendingMessage messageStore,
            @NotNull SuppressionStore settings,
            @NotNull DialogParent parent) {
        // Merge mode changes only the heading and description. The window title passed here is
        // replaced below by setTitle.
        super(
                2160,
                mergeCommit ? "Confirm merge commit" : "Commit local changes",
                mergeCommit ? "Confirm that you want to commit the current merge." : "Select the files you want to commit and provide a commit message.",
                Icons.getCommit(),
                parent
        );
        // Each @NotNull argument is checked in turn. The number in the message is the parameter's
        // zero-based position, for example 5 for commitHandler and 13 for parent.
        if (commitHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (logContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        } else if (windowState == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        } else if (detectMovesOption == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
        } else if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
        } else if (messageStore == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "11"));
        } else if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "12"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "13"));
        } else {
            this.changesetNode = changesetNode;
            this.filterEnabled = filterEnabled;
            this.mergeCommit = mergeCommit;
            this.amendMessage = amendMessage;
            this.headMessage = headMessage;
            this.commitHandler = commitHandler;
            this.detectMovesOption = detectMovesOption;
            this.options = options;
            this.messageStore = messageStore;
            this.settings = settings;
            // The panel is built here rather than in createContent, so refreshFiles, editorChanged
            // and dispose can always use it. getOwner() becomes the parent of the Select from Log
            // dialog.
            panel = CommitPanelFactory.createPanel(node, logContext, options, getOwner());
            // Window size and position are stored under the key hg.commit, with a default size of
            // 630 by 550.
            this.setSettings("hg.commit", 630, 550, windowState);
            this.setTitle(CommitTexts.getCommitLabel());
            this.affirmativeAction().setName(CommitTexts.getSubmitLabel());
        }
    }

    public void refreshFiles(ChangeListPanel changeList) {
        // The ChangeListPanel argument is not used. The status is recomputed from the tree and
        // from the panel's own error message.
        updateStatus(getValidationError(), panel.getErrorMessage());
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // composite1 is the root that gets returned. The split pane inside it gives half of
            // the space to the file tree and half to the message area.
            Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
            SplitPane splitPane = WidgetFactory.createPanel(composite1);
            splitPane.setRatio(0.5);
            // Activating a tree item casts it to ListItem2 and opens a working-directory
            // comparison for its primary change.
            this.fileTree = new ChangeListPanel(EntryIconProvider.INSTANCE, item -> {
                Changeset change = ((ListItem2) item).getPrimary();
                this.commitHandler.compareWorkingDir(change);
            });
            // The dialog listens to the tree through notifyChanged, so checking or unchecking
            // files revalidates the dialog.
            this.fileTree.setListener(this);
            this.createFileTree(splitPane);
            Composite composite2 = WidgetFactory.createOutlinedComposite(splitPane);
            // The provider reads the tree's checked files each time the panel asks, so the panel
            // always sees the current selection rather than a fixed list.
            SelectedFilesProvider filesProvider = new SelectedFilesProvider(this);
            Control control = panel.createControl(filesProvider, null, composite2);
            panel.addEditorListener(this);
            // A message saved by an earlier dispose is restored. With none saved, the panel keeps
            // its initial text.
            String s = messageStore.getMessage();
            if (s != null) {
                panel.initMessage(s);
            }

            // The tree is filled only after its control exists and this dialog is registered as
            // its listener.
            this.openShell();
            this.detectMovesCheckbox = new CheckboxField("Detect moves", composite2);
            this.detectMovesCheckbox.setChecked(this.detectMovesOption.isOn());
            LabelledDecorator amendHint = new LabelledDecorator();
            this.amendCheckbox = new CheckboxField("Amend", amendHint, composite2);
            // The hint shows headMessage. CommitStatusProvider supplies it as the reason amend is
            // not applicable, and a non-null reason disables the checkbox.
            amendHint.setLabelText(this.headMessage);
            if (this.headMessage != null) {
                amendCheckbox.setEnabled(false);
            }

            this.amendCheckbox.setChecked(false);
            // When amending, offer the HEAD commit's message, asking first if a message was already entered
            this.amendCheckbox.addListener(editor -> {
                // Only checking the box, not unchecking it, triggers a replacement, and only when
                // a HEAD message was supplied.
                if (this.amendCheckbox.isChecked() && this.amendMessage != null) {
                    Runnable runnable = () -> panel.setMessage(this.amendMessage);
                    // A null message, meaning the editor is empty, is filled without asking.
                    if (panel.getMessage() == null) {
                        runnable.run();
                    } else {
                        String s1 = "commit.amend.replaceWarning";
                        // Asking depends on the stored setting for this key, with true as the
                        // default. When isSuppressed gives false, the typed message is kept and no
                        // dialog is shown.
                        if (!this.settings.isSuppressed(s1, true)) {
                            return;
                        }

                        CheckboxDialog confirmDialog = new CheckboxDialog(
                                IconLabel.WARNING,
                                this.getTitle(),
                                "Replace entered commit message with the HEAD commit's message?",
                                "If the commit message input field is empty, the HEAD commit's message will be re-used automatically.",
                                "Replace This Time",
                                "Don't Replace",
                                true,
                                "Never replace if a message is already entered",
                                this.getOwner()
                        );
                        // ReplaceMessageOption records the checkbox answer and runs the
                        // replacement only if the user confirms.
                        confirmDialog.showAndRunOnConfirm(new ReplaceMessageOption(this, s1, confirmDialog, runnable));
                    }
                }
            });
            panel.attachTo(layout);
            this.detectMovesCheckbox.applyStyle(layout);
            this.amendCheckbox.applyStyle(layout);
            // Grid of the message area: a growing column and a scaled row hold the panel control,
            // and fixed rows and columns below it take the two checkboxes.
            GridLayoutHelper layout = GridLayoutHelper.createGrid(composite2);
            layout.addColumnGrow();
            layout.addRowScaled();
            layout.addColumnFixed();
            layout.addRowFixed();
            layout.addColumnFixed();
            layout.addRowFixed();
            layout.place(control, 0, 0);
            layout.place(this.detectMovesCheckbox.getControl(), 2, 0);
            layout.placeEntry(this.amendCheckbox, 4, 0);
            // The outer grid gives its single growing cell to the split pane, so the pane fills
            // composite1.
            GridLayoutHelper outerLayout = GridLayoutHelper.createGrid(composite1);
            outerLayout.addColumnGrow();
            outerLayout.addRowScaled();
            outerLayout.place(splitPane, 0, 0);
            if (composite1 == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return composite1;
            }
        }
    }

    @Override
    protected void dispose(int i) {
        // The message is saved on every close, Cancel included, so an unfinished message comes
        // back the next time the dialog opens.
        String s = this.panel.getMessage();

        try {
            this.messageStore.saveMessage(s);
        } catch (NorteRexException e) {
            LoggerFactory.getLogger("norterex.commit").error(e.getMessage(), e);
        }

        super.dispose(i);
        this.panel.reset();
    }

    @Override
    protected void onAffirmation() {
        // The checked files and both checkbox states are copied out here so CommitJob can read
        // them through the getters after the dialog closes.
        this.result2 = this.fileTree.getCheckedChangesets();
        this.detectMovesChecked = this.detectMovesCheckbox.isChecked();
        this.amendChecked = this.amendCheckbox.isChecked();
        // The Detect moves choice is persisted only here, so a cancelled dialog leaves the stored
        // setting unchanged.
        this.detectMovesOption.setOn(this.detectMovesChecked);
        super.onAffirmation();
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor editor) {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Any edit of the message revalidates the dialog.
            this.updateStatus(this.getValidationError(), this.panel.getErrorMessage());
        }
    }

    @Override
    protected void focusFirstControl() {
        // Initial focus goes to the message panel rather than the file tree.
        this.panel.focus();
    }

    public ChangesetCollection getResult() {
        return this.result2;
    }

    public boolean isDetectMovesChecked() {
        return this.detectMovesChecked;
    }

    public boolean isAmendChecked() {
        return this.amendChecked;
    }

    /**
     * Applies the initial checks. With filtering on, the options' loaded flag decides missing
     * entries and the dirty flag decides untracked ones. With filtering off, CommitSelector.ALL
     * decides.
     */
    private void openShell() {
        boolean loaded = this.options.isLoaded();
        boolean dirty = this.options.isDirty();
        this.fileTree.updateSelection(this.changesetNode, this.filterEnabled ? new SelectionFilter(this, loaded, dirty) : CommitSelector.ALL);
    }

    private void createFileTree(Composite composite) {
        Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
        Control control;
        // Merge commits use the plain tree control and other commits use the full one. Both are
        // given the same size arguments.
        if (this.mergeCommit) {
            control = this.fileTree.createPlainControl(200, 400, composite1);
        } else {
            control = this.fileTree.createControl(200, 400, composite1);
        }

        GridLayoutHelper layout = GridLayoutHelper.createGrid(composite1);
        layout.addColumnGrow();
        layout.addRowScaled();
        layout.addColumnFixed();
        layout.place(control, 0, 0);
    }

    @Nullable
    private String getValidationError() {
        // A merge commit never blocks OK. Otherwise, when fileTree.isEmpty() is true, the text
        // "Select at least one file to commit." is shown.
        if (this.mergeCommit) {
            return null;
        } else {
            return this.fileTree.isEmpty() ? "Select at least one file to commit." : null;
        }
    }

    private void updateStatus(@Nullable String s, @Nullable String s1) {
        // The validation error s takes priority over the panel error s1, and emptyToNull turns an
        // empty text into no message. The flag is true only when both inputs are null, so s null
        // and s1 empty shows no message but still passes false.
        this.setMessage2(TextUtils.emptyToNull(s != null ? s : s1), s == null && s1 == null);
    }

    @Override
    public void notifyChanged(Object o) {
        // Tree change callback. It casts the source to ChangeListPanel.
        refreshFiles((ChangeListPanel) o);
    }
}
