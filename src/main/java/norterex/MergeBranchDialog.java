package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit chooser for merging into the current branch. It offers two confirm actions: create a
 * merge commit, or merge to the working tree only; when the merge can be a fast-forward, that is
 * asked first.
 */
final class MergeBranchDialog extends AbstractChooserPanel {

  public MergeBranchDialog(
      @NotNull RepoScanner2 repo,
      boolean offBranch,
      @NotNull ChooserContext context,
      @NotNull LogRootSettings rootSettings,
      @NotNull WindowStateProvider settings,
      @NotNull SuppressionStore suppressionStore,
      @NotNull DialogParent parent
  ) {
    super(repo, MergeTexts.actionName(), MergeTexts.selectionHint(), Icons.merge(), rootSettings, context, parent);
    this.repository = repo;
    this.context = context;
    this.offBranch = offBranch;
    // The merge goes into HEAD: its branch (null when detached) and its commit.
    this.headId = repo.getLink();
    this.target = repo.getSource();
    this.setTitle(MergeTexts.rawName());
    this.setSettings("git.merge", 730, 570, settings);
    this.commitAction = new BooleanAction(this, MergeTexts.createMergeCommitName(), true);
    this.workingTreeAction = new BooleanAction(this, MergeTexts.toWorkingTreeName(), false);
  }

  @Override
  protected void initChooser(LogChooserSupport chooser) throws ValidationException2 {
    chooser.requireSingleSelection("Select exactly one commit to merge.");
  }

  @Override
  protected void populate(@NotNull ButtonBar bar) {
    Button commitButton = bar.addButton(this.commitAction, ButtonRole.AFFIRMATION);
    Button workingTreeButton = bar.addButton(this.workingTreeAction, ButtonRole.AFFIRMATION);
    bar.addButton(this.cancelAction(), ButtonRole.CANCEL);
    this.layout.addButton(commitButton);
    this.layout.addButton(workingTreeButton);
    this.setDefaultButton(commitButton);
  }

  @Override
  protected void updateEnabled(boolean enabled) {
    // Like the cherry-pick commit option, a merge commit is offered only off the git-flow master.
    this.commitAction.setEnabledByUser(enabled && this.offBranch);
    this.workingTreeAction.setEnabledByUser(enabled);
  }

  @Override
  protected UiAction createAction() {
    return this.offBranch ? this.commitAction : this.workingTreeAction;
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);
    Control chooserView = this.createControl(composite);
    this.addToolbar(this.layout);
    GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
    layout.addColumnGrow();
    layout.place(chooserView, layout.addRowFixed(), 0);
    return composite;
  }

  @NotNull
  public MergeInfo getMergeResult() {
    return this.mergeTarget;
  }

  public boolean isFastForwardMerge() {
    return this.fastForwardMerge;
  }

  public boolean getCommitMode() {
    return this.commitMode;
  }

  /**
   * Runs for both buttons: confirms the merge for the single chosen commit, then continues with
   * applySelection.
   */
  static void applyOption(MergeBranchDialog dialog, boolean commit) {
    LogCommitRow row = (LogCommitRow) Assertions.checkNotNull(dialog.getChooser().findSingle());
    RemoteInfo state = dialog.repository.getState();
    MergeSupport.confirmMerge(MergeTexts.rawName(), state != null ? state.getWorkTreeInfo() : null, dialog.getOwner(),
        new DeferredEdtCall(dialog, commit, row));
  }

  /**
   * Remembers the choice and checks in the background whether a fast-forward is possible; the
   * check closes the dialog with result 2.
   */
  static void applySelection(MergeBranchDialog dialog, boolean commit, LogCommitRow row) {
    dialog.setOkEnabled(false);
    dialog.commitMode = commit;
    dialog.mergeTarget = MergeSupport.getMergeTarget(row);
    String alternative = commit ? MergeTexts.createMergeCommitName() : MergeTexts.toWorkingTreeName();
    ProgressDialog.showTaskWithHandler(new FastForwardCheck(dialog, row, alternative), dialog.context.getExecutor(),
        MergeTexts.rawName(), false, true, new ComponentShellTask(dialog), dialog.getOwner());
  }

  final RepoScanner2 repository;
  final ChooserContext context;
  private final boolean offBranch;
  private final UiAction commitAction;
  private final UiAction workingTreeAction;
  final @Nullable BranchName headId;
  final GitCommitInfo target;
  private MergeInfo mergeTarget;
  private boolean commitMode;
  boolean fastForwardMerge;
}
