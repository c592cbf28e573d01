/*
 * Builds the commit dialog: two checkable change lists (staged and local), switched by radio
 * buttons and shown through a card panel, sit beside a message editor, with amend, merge, sign-off
 * and hook-bypass options below. Listener callbacks keep the file-count label and the error
 * message current as checks, radios and the editor change. Committing runs commit, then doCommit,
 * then runPreCommitHooks; on the push path it also builds a PostCommitAction and may pass through
 * JiraPushSupport before onBeforeOpenDone finishes through the superclass affirmation. commit
 * copies the chosen options into fields, which callers then read through the getters. Checking
 * amend loads HEAD's message in the background and may offer to replace the typed message.
 */
package norterex;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/***
 * The "Commit" dialog.
 */
final class CommitDialog2 extends OptionDialog implements DateChangeListener, EditorListener {

   private static final Logger2 LOG = LoggerFactory.getLogger("norterex.commit");

   /**
    * Locale.US integer format, so counts group thousands with commas; for example 1234 prints as
    * "1,234". It is used only by updateFileCountLabel.
    */
   private static final NumberFormat countFormat = NumberFormat.getIntegerInstance(Locale.US);

   /**
    * Feeds the staged table; fullSelection feeds the local table, and comparing the two picks the
    * initial radio.
    */
   private final StatusResult2 selection;
   private final StatusResult2 fullSelection;
   /**
    * When true, applyFilter builds a per-item selector from the status flags instead of
    * CommitSelector.ALL, and the local list becomes less likely to be chosen at start.
    */
   private final boolean partialStageAllowed;
   /**
    * Creates the merge option, turns off the empty-local-list error, and enables the staged-only
    * merge question in commit.
    */
   private final boolean mergeMode;
   private final boolean treeView;
   private final String initialMessage;
   private final CommitMessageHistory messageStore;
   private final PendingMessage committer;
   private final BugtrackerContext pushTarget;
   private final Settings preferences;
   final SuppressionStore dialogSettings;
   /**
    * Read once from pageSource.getBranches(); its isDirty, isLoaded and isPreferStaged flags drive
    * filtering, the subset checks and the initial radio.
    */
   private final Enableable statusSnapshot;
   private final ChooserContext repositoryContext;
   /**
    * Receives the diff request when a file entry is double-clicked.
    */
   private final FileCompareActions fileSelectionSink;
   final TextOption messageEditor;
   private final GitRepoSnapshot repository;
   private final AmendChecker commitChecker;
   /**
    * Enabled only when remoteSupport is non-null and the OK button is enabled.
    */
   private final UiAction commitAndPushAction;
   private final CommitParams remoteSupport;

   // UI

   private CheckBoxOption mergeOption;

   private RadioButtonField stagedChanges;
   private RadioButtonField localChanges;
   private CardPanel changesStack;
   private Label fileCountLabel;

   private ChangeListPanel stagedTable;
   private ChangeListPanel localTable;
   private Control stagedControl;
   private Control localControl;

   private CheckboxField amendCheck;

   private ExpandableTreePanel moreOptions;
   private CheckboxField signOffCheck;
   private CheckboxField bypassHookCheck;

   /**
    * Null until commit runs; afterwards it holds the checked changesets of the table visible at
    * that moment.
    */
   private ChangesetCollection selectedChanges;

   /**
    * Package-visible because SubsetCommitOptionListener sets it to true after commit has already
    * captured the radio state.
    */
   boolean includeLocal;
   private String commitMessage;
   private boolean amend;
   /**
    * Assigned only on the push path, inside the checkPush callback; otherwise it stays null.
    */
   private PostCommitAction commitTask;
   private boolean mergeCommit;
   private boolean signOff;
   private boolean bypassHook;

   public CommitDialog2(
      @NotNull StatusResult2 selection,
      @NotNull StatusResult2 fullSelection,
      boolean partialStageAllowed,
      boolean mergeMode,
      boolean treeView,
      @Nullable String initialMessage,
      @NotNull CommitMessageHistory messageStore,
      @Nullable PendingMessage committer,
      @Nullable String inspectPath,
      @NotNull List enabledSpellCheckers,
      @Nullable AppRegistry registry,
      @NotNull PageSource pageSource,
      @NotNull FileCompareActions fileSelectionSink,
      @Nullable GitRepoSnapshot repository,
      @Nullable CommitParams remote,
      @NotNull AmendChecker amendChecker,
      @Nullable BugtrackerContext pushTarget,
      @NotNull Settings preferences,
      @NotNull SuppressionStore dialogSettings,
      @NotNull DialogParent parentDialog
      ) {

      // The style value 2160 is passed through to the superclass unchanged.
      super(
         2160, // style
         "Commit local or staged changes",
         "Select the files you want to commit and provide a commit message.",
         Icons.commit(),
         parentDialog
         );

      this.selection = selection;
      this.fullSelection = fullSelection;
      this.partialStageAllowed = partialStageAllowed;
      this.mergeMode = mergeMode;
      this.treeView = treeView;
      this.initialMessage = initialMessage;
      this.messageStore = messageStore;
      this.committer = committer;
      this.pushTarget = pushTarget;
      this.preferences = preferences;
      this.dialogSettings = dialogSettings;
      // A snapshot taken once; later changes to the page's state are not reread by this dialog.
      this.statusSnapshot = pageSource.getBranches();
      this.fileSelectionSink = fileSelectionSink;
      this.repository = repository;
      this.commitChecker = amendChecker;
      this.remoteSupport = remote;
      // The context is required, because the executor, client factory and window-state provider
      // all come from it.
      this.repositoryContext = Assertions.checkNotNull(pageSource.getContext());
      // The editor is created here rather than in createContent, so the final field already exists
      // when the content builder and listeners refer to it.
      this.messageEditor = CommitSupport.createCommitNode(
         null,
         repository,
         pageSource,
         registry,
         inspectPath,
         enabledSpellCheckers,
         getOwner()
         );

      setTitle(CommitTexts.getCommitLabel());
      setSettings("git.commit", 630, 550, repositoryContext.getWindowStateProvider());
      affirmativeAction().setName(CommitTexts.getSubmitLabel());
      // Built after the superclass constructor so the action can hold this dialog; refreshEnabled
      // then applies canEnable, which leaves it disabled when remote is null.
      this.commitAndPushAction = new CommitAndPushAction(this, remote);
      commitAndPushAction.setName("Commit & Push");
      commitAndPushAction.refreshEnabled();
   }

   @NotNull
   @Override
   protected Control createContent(@NotNull Composite parent) {
      Composite content = WidgetFactory.createOutlinedComposite(parent);

      SplitPane mainSplitter = WidgetFactory.createPanel(content);
      mainSplitter.setRatio(0.5);
      // Built first because it creates the radios, tables and count label that the listener
      // registration and error update below rely on.
      this.createChangesPanel(mainSplitter);
      // The path supplier is evaluated lazily, so it always reports the checked paths of whichever
      // table is visible at call time.
      messageEditor.createControl(
         () -> RepoPath.repoPaths(getActiveTable().getCheckedChangesets().getPaths()),
         preferences,
         mainSplitter
         );

      LabelledDecorator errorMessage = new LabelledDecorator();
      // A non-null error from the amend checker is shown as the checkbox's label text and keeps
      // amend unchecked and disabled; commit then treats amend as false.
      String amendError = commitChecker.getError();
      this.amendCheck = new CheckboxField(CommitTexts.getAmendDescription(), errorMessage, content);
      errorMessage.setLabelText(amendError);

      if(amendError != null) {
         amendCheck.setChecked(false);
         amendCheck.setEnabled(false);
      }

      // Without merge mode mergeOption stays null, and every later use checks for that.
      if(mergeMode) {
         this.mergeOption = CheckBoxOption.create(
            "Create",
            "Merge commit (multiple parents)",
            "Simple commit (one parent, \"squash\")",
            false,
            content
            );
         mergeOption.setEnabled(true);
      }

      this.moreOptions = new ExpandableTreePanel("More Options", content, this);
      Composite optionsArea = this.createOptionsArea(content);
      moreOptions.setContent(optionsArea);

      // register listeners
      messageEditor.setMessage(messageStore.getMessage());
      messageEditor.addEditorListener(this);
      amendCheck.addListener(this);
      localTable.setListener(this);

      if(mergeOption != null) {
         mergeOption.addListener(this);
      }

      // Routes key presses in the editor to CommitShortcutListener, which can load HEAD's message.
      messageEditor.addListener(SWT.KeyDown, new CommitShortcutListener(this));

      // update global UI state
      updateErrorMessage(messageEditor.getErrorMessage(), getErrorMessage());
      updateFileCountLabel();
      stagedChanges.applyStyle(layout);
      localChanges.applyStyle(layout);
      messageEditor.attachTo(layout);
      amendCheck.applyStyle(layout);

      if(mergeOption != null) {
         mergeOption.applyStyle(layout);
      }

      signOffCheck.applyStyle(layout);
      bypassHookCheck.applyStyle(layout);
      setDetail(initialMessage);

      // Rows are appended in order: the split pane, the amend checkbox, the merge option only when
      // it exists, a section gap, the More Options header and the options area.
      GridLayoutHelper layout = GridLayoutHelper.createGridWith(content, true);

      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnGrow();

      layout.addRowScaled();
      layout.addColumnFixed();

      layout.addRowFixed();

      layout.placeSpan(mainSplitter, 0, 0,
                       1, 3);
      layout.placeEntrySpan(amendCheck, 2, 0,
                       1, 3);

      if(mergeOption != null) {
         layout.addColumnFixed();

         layout.placeItem(mergeOption,
                      layout.addRowFixed(), 0);
      }

      layout.addSectionGapRow();

      layout.placeSpan(moreOptions.getControl(),
                       layout.addRowFixed(), 0,
                       1, 3);

      layout.addColumnFixed();

      layout.placeSpan(optionsArea,
                       layout.addRowFixed(), 0,
                       1, 3);

      return content;
   }

   @Override
   protected void populate(@NotNull ButtonBar buttonBar) {
      // OK becomes the default button; Commit & Push shares the affirmation role but is a separate
      // action.
      Button okButton = buttonBar.addButton(affirmativeAction(), ButtonRole.AFFIRMATION);
      Button commitAndPush = buttonBar.addButton(commitAndPushAction, ButtonRole.AFFIRMATION);
      buttonBar.addButton(cancelAction(), ButtonRole.CANCEL);
      setDefaultButton(okButton);
      layout.addButton(okButton);
      layout.addButton(commitAndPush);
   }

   @Override
   protected void setOkEnabled(boolean enabled) {
      // Mirrors OK's enabled state into the push action, so both buttons follow the same
      // validation; push still also needs canEnable to hold.
      super.setOkEnabled(enabled);
      commitAndPushAction.setEnabledByUser(enabled);
   }

   /**
    * Reached through notifyChanged when a table's check state changes; it recomputes the error
    * text and the file count.
    */
   public void updateForModel(ChangeListPanel model) {
      updateErrorMessage(getErrorMessage(),
                         messageEditor.getErrorMessage());
      updateFileCountLabel();
   }

   @Override
   public void editorChanged(@NotNull CheckableEditor eventSource) {
      // A radio change swaps the visible table and recounts its checked files.
      if(eventSource == stagedChanges || eventSource == localChanges) {
         openShell();
      }
      else if(eventSource == amendCheck && amendCheck.isChecked()) {
         runCommitTask();
      }

      updateErrorMessage(messageEditor.getErrorMessage(), getErrorMessage());
   }

   @Override
   protected void applySettings(@NotNull Shell shell) {
      super.applySettings(shell);
      // Restores the expansion state that dispose saves under the same key, collapsed by default.
      moreOptions.setExpanded(preferences.getBoolean("commit.expandOptions", false));
   }

   @Override
   protected void focusFirstControl() {
      messageEditor.focus();
   }

   @Override
   protected void onAffirmation() {
      // Plain OK commits without push; Commit & Push goes through commitWithSubsetCheck(true)
      // instead.
      commit(false);
   }

   @Override
   protected void dispose(int returnCode) {
      preferences.setBoolean("commit.expandOptions", moreOptions.isExpanded());
      String message = messageEditor.getMessage();

      // The global history is overwritten only when it already holds a non-blank message or there
      // is no pending-message target; otherwise only the committer receives the text.
      if(TextUtils.trimToNull(messageStore.getMessage()) != null || committer == null) {
         messageStore.setMessage(message);
      }

      if(committer != null) {
         try {
            // A failure to store the pending message is only logged, so disposal still completes.
            committer.setMessage(message);
         }
         catch (NorteRexException ex) {
            LOG.error(ex.getMessage(), ex);
         }
      }

      super.dispose(returnCode);
      // The editor is reset only after the superclass has disposed the dialog.
      messageEditor.reset();
   }

   /**
    * Holds the editor text captured by commit; it is null before commit has run.
    */
   @NotNull
   public String getCommitMessage() {
      return this.commitMessage;
   }

   @NotNull
   public ChangesetCollection getSelectedChanges() {
      return this.selectedChanges;
   }

   public boolean isIncludeLocal() {
      return this.includeLocal;
   }

   public boolean isAmend() {
      return this.amend;
   }

   @Nullable
   public PostCommitAction getCommitTask() {
      return this.commitTask;
   }

   public boolean isMergeCommit() {
      return this.mergeCommit;
   }

   public boolean isSignOff() {
      return this.signOff;
   }

   public boolean isBypassHook() {
      return this.bypassHook;
   }

   /**
    * Places both checkboxes in column 1, after a spacing column, on a row each.
    */
   private Composite createOptionsArea(Composite parent) {
      Composite panel = WidgetFactory.createOutlinedComposite(parent);
      this.signOffCheck = new CheckboxField("Add 'Signed-off-by' signature", panel);
      this.bypassHookCheck = new CheckboxField("Bypass commit hook", panel);
      GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
      grid.addColumnSpacing();

      grid.addColumnScaled();
      grid.placeEntry(signOffCheck,
                 grid.addRowFixed(), 1);

      grid.addColumnFixed();

      grid.placeEntry(bypassHookCheck,
                 grid.addRowFixed(), 1);

      return panel;
   }

   /**
    * Before a commit with push, checks whether the chosen files cover everything: staged mode
    * needs the filtered full status to be empty, and local mode needs the checked items' types to
    * contain all of fullSelection's types. If not, a suppressible question must be confirmed
    * first. Without push or without remoteSupport, it commits directly.
    */
   void commitWithSubsetCheck(boolean pushAfter) {
      if(this.remoteSupport != null && pushAfter) {
         if(stagedChanges.isSelected() && StatusResult2.filter(
            fullSelection, statusSnapshot.isDirty(),
            statusSnapshot.isLoaded()
            ).isEmpty() || localChanges.isSelected() && new StatusResult2(getActiveTable().getCheckedItems()).getTypes().
            contains(fullSelection.getTypes())) {
            this.commit(true);
         } else {
            // Suppression is stored under "commitPushSubset" in dialogSettings; only the callback
            // commits and pushes, so declining leaves the dialog open unchanged.
            CheckboxDialog.showIfNotSuppressed(
               CommitTexts.getCommitLabel(),
               "Do you want to commit and push just a subset of all changes?",
               "Your working tree contains more changes than just the selected ones.",
               "Commit Subset",
               dialogSettings,
               "commitPushSubset",
               getOwner(), () -> this.commit(true)
               );
         }
      } else {
         this.commit(pushAfter);
      }

   }

   /**
    * Captures the dialog state into fields, then either asks the staged-only merge question or
    * proceeds to doCommit.
    */
   private void commit(boolean afterwards) {
      this.includeLocal = localChanges.isSelected();
      this.commitMessage = messageEditor.getMessage();
      // A null message aborts silently; includeLocal and commitMessage have already been
      // overwritten at that point, but nothing else has.
      if(commitMessage == null) {
         return;
      }

      this.selectedChanges = getActiveTable().getCheckedChangesets();
      // isEnabled guards against the case where the amend checker disabled the box.
      this.amend = amendCheck.isEnabled() && amendCheck.isChecked();
      this.mergeCommit = mergeOption != null && mergeOption.getChecked();
      this.signOff = signOffCheck.isChecked();
      this.bypassHook = bypassHookCheck.isChecked();
      // The question appears only for a staged commit in merge mode where the squash choice was
      // kept and the filtered full status still holds changes; SubsetCommitOptionListener then
      // decides whether includeLocal is set before doCommit runs.
      if(!includeLocal && mergeMode && !mergeCommit && !StatusResult2.filter(
         fullSelection, statusSnapshot.isDirty(),
         statusSnapshot.isLoaded()
         ).isEmpty())
      {
         new TwoButtonDialog(
            CommitTexts.getCommitLabel(),
            "Do you want to commit just the staged changes of the Merge?",
            "Your working tree contains unstaged changes, which won't be included in the Merge commit.",
            "Commit Staged Changes",
            "Commit All Changes",
            false, false,
            getOwner()
         ).show(new SubsetCommitOptionListener(this, afterwards));
      } else {
         doCommit(afterwards);
      }

   }

   /**
    * Package-visible so SubsetCommitOptionListener can call it; it reads amend as captured by
    * commit, so commit must run first. Amending first requires confirmation through the checker.
    */
   final void doCommit(boolean afterwards) {
      if(!amend) {
         runPreCommitHooks(afterwards, false);
      } else {
         commitChecker.confirmAmend(
            getTitle(),
            getOwner(),
            () -> runPreCommitHooks(afterwards, true)
            );
      }

   }

   /**
    * Decides by the visible card, while updateFileCountLabel decides by the radio; openShell keeps
    * the two in step.
    */
   private ChangeListPanel getActiveTable() {
      return changesStack.getCurrentCard() == stagedControl ? stagedTable : localTable;
   }

   private void createChangesPanel(Composite parent) {
      Composite panel = WidgetFactory.createOutlinedComposite(parent);

      // Sharing one SelectionGroup makes the two radios mutually exclusive.
      SelectionGroup indexRadioGroup = new SelectionGroup();
      stagedChanges = new RadioButtonField("Staged Changes", indexRadioGroup, panel);
      localChanges = new RadioButtonField("Local Changes", indexRadioGroup, panel);
      changesStack = new CardPanel(panel);
      fileCountLabel = WidgetFactory.createLabel(panel);

      final Label doubleClickHint = LabelledDecorator.createLabel(panel);
      doubleClickHint.setToolTipText("Double-click a file entry to show its changes.");
      // Reads the radio at click time: staged mode diffs index against HEAD, local mode diffs the
      // working tree against HEAD.
      final ObjectConsumer compareAction = given -> {
         Changeset changeset = ((CommitFileEntry)given).getPrimary();
         boolean preferIndex = stagedChanges.isSelected();
         fileSelectionSink.compare(changeset,
                                   preferIndex ? DiffMode.indexVsHead
                                               : DiffMode.workingTreeVsHead);
      };

      stagedTable = new ChangeListPanel(StatusIconProvider.INSTANCE, compareAction);
      stagedControl = stagedTable.createControl(200,
                                                450,
                                                changesStack);
      applyFilter(selection, stagedTable);

      localTable = new ChangeListPanel(StatusIconProvider.INSTANCE, compareAction);
      // Only the local list can be shown as a tree; the staged list is always flat.
      localControl = this.treeView ? localTable.createTreeControl(200,
                                                                  450,
                                                                  changesStack)
                                   : localTable.createControl(200,
                                                              450,
                                                              changesStack);
      applyFilter(fullSelection, localTable);

      // Switching is possible only when both selections are non-empty; otherwise the radios stay
      // disabled on the initial choice.
      boolean canSelect = !selection.isEmpty() && !fullSelection.isEmpty();
      stagedChanges.setEnabled(canSelect);
      localChanges.setEnabled(canSelect);

      // Local is chosen only when the selections differ, the full status is non-empty, and each of
      // the partial-staging and prefer-staged settings is off or the staged selection is empty.
      // For example, with a non-empty full status, an empty staged selection and differing type
      // sets, local is chosen whatever the settings; in every other case staged is chosen.
      if(!isSameSelection(selection, fullSelection)
         && !fullSelection.isEmpty() && (
         !partialStageAllowed || selection.isEmpty()
      ) && (!statusSnapshot.isPreferStaged() || selection.isEmpty()))
      {
         localChanges.onSelected();
      } else {
         stagedChanges.onSelected();
      }

      // Shows the matching card directly, because the radio listeners are added only after this
      // initial choice.
      openShell();
      stagedChanges.addListener(this);
      localChanges.addListener(this);

      // Seven columns hold the staged radio, padding, the local radio, a growing gap of at least
      // 30 DPI-scaled units, the count label, a margin and the hint; the card panel spans all
      // seven.
      GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);

      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnScaled();
      layout.addColumnGrow(DpiUtil.getDpiFactor(panel) * 30);
      layout.addColumnScaled();
      layout.addColumnMargin();
      layout.addColumnScaled();

      layout.addRowFixed();
      layout.addColumnFixed();
      layout.addRowScaled();
      layout.addColumnFixed();

      layout.place(stagedChanges.getControl(), 0, 0);
      layout.place(localChanges.getControl(), 0, 2);
      layout.place(fileCountLabel, 0, 4);
      layout.place(doubleClickHint, 0, 6);
      layout.placeSpan(changesStack, 2, 0,
                       1, 7);
   }

   /**
    * Prefers the first argument, then the second, and turns an empty string into null. With no
    * error but an existing merge option, amend checked and the merge choice unchecked, it
    * substitutes the amend/merge conflict text. setMessage2's second argument is true only when
    * both inputs were null and no error was produced.
    */
   private void updateErrorMessage(@Nullable String activeMessage, @Nullable String amendMessage) {
      String commitMessageError = TextUtils.emptyToNull(activeMessage != null
                                                       ? activeMessage : amendMessage);
      if(commitMessageError == null && mergeOption != null && amendCheck.isChecked() && !mergeOption.
         getChecked())
      {
         commitMessageError = "Can't amend and create a merge commit at the same time.";
      }

      setMessage2(commitMessageError, activeMessage == null && amendMessage == null
                                          && commitMessageError == null);
   }

   @Nullable
   private String getErrorMessage() {
      // Only outside merge mode, with local selected and an empty local table, does this report an
      // error.
      if(!mergeMode && !stagedChanges.isSelected()) {
         return localTable.isEmpty() ? "Select at least one file to commit." : null;
      }
      else {
         return null;
      }
   }

   /**
    * Keeps the visible card in step with the radio and refreshes the count label.
    */
   private void openShell() {
      changesStack.showCard(stagedChanges.isSelected() ? stagedControl: localControl);
      updateFileCountLabel();
   }

   /**
    * Counts the checked entries of the radio-selected table and shows a summary such as "3 files
    * (+1 ~2)" for one added and two modified files.
    */
   private void updateFileCountLabel() {
      ChangeListPanel changeTable = stagedChanges.isSelected() ? stagedTable: localTable;
      Set<ListItem2> selectedFiles = changeTable.getCheckedItems();
      int fileCount = selectedFiles.size();
      int modifiedCount = 0;
      int addedCount = 0;
      int removedCount = 0;

      for(ListItem2 given : selectedFiles) {
         CommitFileEntry entry = (CommitFileEntry)given;
         FileStatusType workingTreeStatus = entry.getWorkingTreeStatusType();
         IndexStatusType indexStatus = entry.getIndexStatusType();
         // Classified as added when the working-tree status is UNSTAGED or the index status is
         // ADDED; otherwise as removed when the working-tree status is STAGED or the index status
         // is REMOVED; everything else counts as modified.
         if(workingTreeStatus != FileStatusType.UNSTAGED && indexStatus != IndexStatusType.ADDED) {
            if(workingTreeStatus != FileStatusType.STAGED && indexStatus != IndexStatusType.REMOVED) {
               ++modifiedCount;
            } else {
               ++removedCount;
            }
         } else {
            ++addedCount;
         }
      }

      StringBuilder builder = new StringBuilder();
      builder.append(countFormat.format((long)fileCount));
      builder.append(" file");
      if(fileCount != 1) {
         builder.append("s");
      }

      builder.append(" (");
      boolean separatorNeeded = false;
      if(addedCount > 0) {
         builder.append("+");
         builder.append(countFormat.format((long)addedCount));
         separatorNeeded = true;
      }

      if(removedCount > 0) {
         if(separatorNeeded) {
            builder.append(" ");
         }

         builder.append("-");
         builder.append(countFormat.format((long)removedCount));
         separatorNeeded = true;
      }

      // The "~" part also appears when nothing was added or removed, so an empty selection reads
      // "0 files (~0)" and a single removal reads "1 file (-1)".
      if(modifiedCount > 0 || addedCount == 0 && removedCount == 0) {
         if(separatorNeeded) {
            builder.append(" ");
         }

         builder.append("~");
         builder.append(countFormat.format((long)modifiedCount));
      }

      builder.append(")");
      this.fileCountLabel.setText(builder.toString());
      // Re-lays out the header because the label's text width changes.
      this.fileCountLabel.getParent().layout(true);
   }

   private void applyFilter(StatusResult2 status, ChangeListPanel table) {
      boolean submodules = statusSnapshot.isLoaded();
      boolean unstagedChanges = statusSnapshot.isDirty();
      // When partial staging is allowed, STAGED entries follow isLoaded, UNSTAGED entries follow
      // isDirty, entries with a MODIFIED extra status follow isLoaded, and all others are
      // accepted.
      CommitSelector selectionFilter = partialStageAllowed ? item -> {
            CommitFileEntry entry = (CommitFileEntry)item;
            FileStatusType workingTreeStatus = entry.getWorkingTreeStatusType();
            if(workingTreeStatus == FileStatusType.STAGED) {
               return submodules;
            } else if(workingTreeStatus == FileStatusType.UNSTAGED) {
               return unstagedChanges;
            } else {
               return entry.getExtraStatusType() == SubmoduleStatusType.MODIFIED
                      ? submodules
                      : true;
            }
         }
                                             : CommitSelector.ALL;
      table.updateSelection(status, selectionFilter);
   }

   /**
    * Despite its name, this loads the HEAD commit's full message and offers it to the editor; it
    * does nothing without a repository.
    */
   final void runCommitTask() {
      if(this.repository == null) {
         return;
      }
      // Runs on the context executor, and try-with-resources closes the client environment on
      // every path.
      repositoryContext.getExecutor().execute(() -> {
         try(ClientEnvironment client = repositoryContext.getClientFactory().createClientEnvironment(repository)) {
            if (false) throw (NorteRexException) null;
            GitRepositoryHandle gitRepo = client.getGitRepo();
            TextSource2 revCommit = gitRepo.resolveHead();
            // When no HEAD resolves, the editor is left unchanged.
            if(revCommit == null) {
               return;
            }

            String headMessage = GitRepositoryHandle.requireCommit(gitRepo.getRepository(), ObjectIds.toObjectId(revCommit)).getFullMessage();
            // Back on the UI thread; isDisposed is rechecked because the dialog may have closed
            // while the lookup ran.
            UiThread.syncExecUnlessDisposed(() -> {
               if(this.isDisposed()) {
                  return;
               }

               Runnable runnable = () -> messageEditor.setMessage(headMessage);
               String editorMessage = TextUtils.trimToNull(messageEditor.getMessage());
               // Messages equal after trimming, both blank included, need no change.
               if(Objects.equals(editorMessage, TextUtils.trimToNull(headMessage))) {
                  return;
               }

               // An empty editor takes HEAD's message without asking.
               if(editorMessage == null) {
                  runnable.run();
                  return;
               }

               String settingKey = "commit.amend.replaceWarning";
               // ReplaceMessageOptionListener stores false here when "Never replace" is checked;
               // isSuppressed then returns false, so the typed message is kept without a prompt.
               // The default of true leads to the prompt.
               if(!dialogSettings.isSuppressed("commit.amend.replaceWarning", true)) {
                  return;
               }

               CheckboxDialog dialog = new CheckboxDialog(
                  IconLabel.QUESTION,
                  getTitle(),
                  "Replace entered commit message with the HEAD commit's message?",
                  "If the commit message input field is empty, the HEAD commit\'s message will be re-used automatically.",
                  "Replace This Time", "Don\'t Replace", true,
                  "Never replace if a message is already entered",
                  getOwner()
               );
               dialog.show(new ReplaceMessageOptionListener(this, settingKey, dialog, runnable));
            }, getShell());
         }
         catch (OperationCancelledException ex) {
            AbstractCommand2.log.debug("Operation cancelled.");
            AbstractCommand2.log.warn(ex.getMessage(), ex);
         }
         catch (NorteRexException ex) {
            AbstractCommand2.log.error(ex.getMessage(), ex);
            ErrorDialogs.showErrorLater(ex, false, getOwner());
         }

            }
      );
   }

   /**
    * On the push path, asks the remote listener to check the push and, once it calls back, builds
    * the post-commit push task; otherwise it finishes at once through onBeforeOpenDone.
    */
   private void runPreCommitHooks(boolean afterwards, boolean amend) {
      if(remoteSupport != null && afterwards) {
         DialogParent dialog = getOwner();
         remoteSupport.getListener().checkPush(
            true, amend, requirement -> {
               PushCollector branchVisitor = remoteSupport.getSettings();
               PushController.forEachRequiredBranch(requirement, branchVisitor);
               // commitTask must be assigned before runCommitTask2, which calls setOwner on it.
               commitTask = new PostCommitAction(remoteSupport.getTarget(),
                                           branchVisitor.build(false), false, dialog);
               commitTask.setForce(requirement.getForceRequired());
               runCommitTask2();
            }, dialog
         );
      } else {
         onBeforeOpenDone();
      }
   }

   private void runCommitTask2() {
      // Reached only from the push callback, where remoteSupport is non-null; repository must also
      // be present.
      Assertions.check(repository != null && remoteSupport != null);
      // Without a bug-tracker target there is nothing to resolve, so the dialog finishes
      // immediately.
      if(pushTarget == null) {
         onBeforeOpenDone();
      } else {
         DialogParent dialog = getOwner();

         JiraPushSupport jiraSupport = new JiraPushSupport(
            repositoryContext.getClientFactory(),
            pushTarget,
            repositoryContext.getExecutor(),
            dialog
         );

         // The pending message is keyed by the repository directory and uses the text captured in
         // commit.
         jiraSupport.addPendingCommitMessages(Collections.singletonMap(
            repository.getDirectory(),
            commitMessage
         ));
         jiraSupport.startResolveCheck(JiraPushSupport.fromRepositories(Collections.singleton(repository)));
         jiraSupport.runOrCheckResolvable(new JiraResolveCallback(this), repositoryContext.getWindowStateProvider(), dialog);
         // Links the push task to the tracker support; JiraResolveCallback continues the flow
         // afterwards.
         commitTask.setOwner(jiraSupport);
      }
   }

   /**
    * Calls the superclass affirmation directly, skipping this class's onAffirmation override,
    * which would start commit(false) again.
    */
   final void onBeforeOpenDone() {
      super.onAffirmation();
   }

   /**
    * True when the first selection's type set contains the second's, as decided by
    * getTypes().contains.
    */
   private static boolean isSameSelection(StatusResult2 oldSelection, StatusResult2 result) {
      return oldSelection.getTypes().contains(result.getTypes());
   }

   @Override
   public void notifyChanged(Object object) {
      // Every listener source registered here is a ChangeListPanel, so the cast holds.
      updateForModel((ChangeListPanel)object);
   }
}
