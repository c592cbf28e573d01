/*
 * Shows a log chooser for picking commits to cherry-pick, with two action buttons that both call
 * applyCommitOption: true for the commit button, false for the other. applyCommitOption saves the
 * append-SHA checkbox to settings, may ask MergeSupport to confirm first, and then loadCommits
 * copies the chosen commits into commitList, records the flag and closes with result 2. Afterwards
 * callers read getCommits, isCommitChecked and isAppendShaChecked, and dispose saves the commit
 * choice on that same result code. On each selection change a warning is set when the source has
 * an origin and a selected entry has a blank description.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CherryPickCommitChooser extends AbstractChooserPanel
    implements EditorListener {

  public CherryPickCommitChooser(
      @NotNull RepoScanner2 repo,
      boolean supportsFlow,
      @NotNull ChooserContext ctx,
      @NotNull ViewActionContext state,
      @NotNull WindowStateProvider settings,
      @NotNull LogRootSettings actions,
      @NotNull DialogParent parent
  ) {
    super(
        repo,
        CherryPickTexts.buttonName(),
        CherryPickTexts.selectionHint(),
        Icons.cherryPick(),
        actions,
        ctx,
        parent
    );
    if (repo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (ctx == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (state == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
    }
    if (actions == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    }
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    }
    this.repoContext = state;
    this.cherryPickSource = repo;
    this.setTitle(CherryPickTexts.rawName());
    this.setSettings("git.cherryPick", 730, 570, settings);
    // The commit button passes true to applyCommitOption, and its canEnable also requires
    // supportsFlow; refreshEnabled is called straight away. The second button passes false.
    this.commitCheckbox = new CherryPickCommitOptionButton(
        this, CherryPickTexts.pickAndCommitName(), true, supportsFlow);
    this.commitCheckbox.refreshEnabled();
    this.appendShaCheckbox = new CherryPickOptionButton(
        this, CherryPickTexts.menuName(), false);
  }

  @Override
  protected void initChooser(LogChooserSupport chooser)
      throws ValidationException2 {
    // Throws ValidationException2 when CommitSelectionChecks finds the collected entries not
    // cherry-pickable.
    CommitSelectionChecks.checkCherryPickable(chooser.collectEntries());
  }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Re-runs validation, then recomputes the blank-description warning.
    this.isValid();
    this.updateOkButton();
  }

  @Override
  protected void populate(@NotNull ButtonBar bar) {
    if (bar == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Both option buttons count as affirmation; the default is the commit button when
    // isCommitSelected holds, otherwise the other one.
    Button commitButton = bar.addButton(this.commitCheckbox, ButtonRole.AFFIRMATION);
    Button appendButton = bar.addButton(this.appendShaCheckbox, ButtonRole.AFFIRMATION);
    bar.addButton(this.cancelAction(), ButtonRole.CANCEL);
    this.layout.addButton(commitButton);
    this.layout.addButton(appendButton);
    this.setDefaultButton(this.isCommitSelected() ? commitButton : appendButton);
  }

  @Override
  protected void updateEnabled(boolean enabled) {
    this.commitCheckbox.setEnabledByUser(enabled);
    this.appendShaCheckbox.setEnabledByUser(enabled);
  }

  @Override
  protected UiAction createAction() {
    // Matches the default-button rule: the commit button only while it is enabled and the stored
    // commit setting is on.
    return this.isCommitSelected() ? this.commitCheckbox : this.appendShaCheckbox;
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    Composite composite = WidgetFactory.createOutlinedComposite(parent);
    Control chooserView = this.createControl(composite);
    LogChooserSupport chooser = this.getChooser();
    ContainedCommitsFilter.create(chooser, this.cherryPickSource.getSourceInfo());
    // Every selection change recomputes the warning.
    chooser.getEntryList().addSelectionListener((RowSelectionListener3) () -> {
      updateOkButton();
    });
    this.optionsPanel = new CheckboxField(
        CherryPickTexts.appendSourceShaOption(),
        composite
    );
    // Starts from the stored "git.cherryPick.appendSha" setting, which is false when unset.
    this.optionsPanel.setChecked(
        GitCherryPickAction.isAppendShaEnabled(this.repoContext.getSettings()));

    this.addToolbar(this.layout);
    this.optionsPanel.applyStyle(this.layout);
    GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
    layout.addColumnGrow();
    layout.place(chooserView, layout.addRowScaled(), 0);
    layout.addColumnFixed();
    layout.placeEntry(this.optionsPanel, layout.addRowFixed(), 0);

    if (composite == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return composite;
  }

  @Override
  protected void dispose(int result) {
    super.dispose(result);
    // Result 2 is the code loadCommits closes with; only then, and only if the commit button is
    // enabled, is the chosen flag saved as the next default.
    if (result == 2) {
      if (this.commitCheckbox.isEnabled()) {
        GitCherryPickAction.setCommitEnabled(this.commitRequested,
            this.repoContext.getSettings());
      }
    }
  }

  @NotNull
  public List getCommits() {
    List output = this.commitList;
    if (output == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return output;
  }

  public boolean isCommitChecked() {
    return this.commitRequested;
  }

  public boolean isAppendShaChecked() {
    return this.appendShaRequested;
  }

  /**
   * True only if the commit button is enabled and "git.cherryPick.commit" is on; that setting
   * defaults to true.
   */
  private boolean isCommitSelected() {
    return this.commitCheckbox.isEnabled()
        && GitCherryPickAction.isCommitEnabled(
        this.repoContext.getSettings());
  }

  void applyCommitOption(boolean commitResult) {
    // The checkbox state is stored in the field and in settings before any confirmation, so it is
    // kept even when the merge confirmation does not go ahead.
    this.appendShaRequested = this.optionsPanel.isChecked();
    GitCherryPickAction.setAppendShaEnabled(this.appendShaRequested,
        this.repoContext.getSettings());
    // When findSingle returns a value and the source has an origin, loadCommits is deferred into a
    // CherryPickRefreshTask that confirmMerge receives; otherwise it runs at once.
    if (this.getChooser().findSingle() != null && this.cherryPickSource.hasOrigin()) {
      CherryPickRefreshTask onSuccess = new CherryPickRefreshTask(this, commitResult);
      MergeSupport.confirmMerge(
          "Cherry-Pick",
          this.cherryPickSource.getState().getWorkTreeInfo(),
          this.getOwner(),
          onSuccess
      );
    } else {
      this.loadCommits(commitResult);
    }
  }

  final void loadCommits(boolean includeSelf) {
    // OK is disabled first; the commits keep the chooser's collection order, and the close code 2
    // is the one dispose checks.
    this.setOkEnabled(false);
    this.commitRequested = includeSelf;
    this.commitList = new ArrayList();
    Iterator itemIter = this.getChooser().collectEntries().iterator();
    while (itemIter.hasNext()) {
      ItemDetails entry = (ItemDetails) itemIter.next();
      this.commitList.add(entry.getCommit());
    }
    this.close(2);
  }

  private void updateOkButton() {
    // Stays null when no warning applies. Example: with an origin, entries described "x" and "   "
    // make the second trim to null, so the warning is set and the loop stops.
    String message = null;
    if (this.cherryPickSource.hasOrigin()) {
      Iterator itemIterator = this.getChooser().collectEntries().iterator();
      while (itemIterator.hasNext()) {
        ItemDetails entry = (ItemDetails) itemIterator.next();
        String description = TextUtils.trimToNull(entry.getDescription());
        if (description == null) {
          message = CherryPickTexts.pushedWarning();
          break;
        }
      }
    }
    this.setErrorMessage(message);
  }

  private CheckboxField optionsPanel;
  private final RepoScanner2 cherryPickSource;
  /**
   * Null until loadCommits fills it.
   */
  private List commitList;
  private final UiAction commitCheckbox;
  private final UiAction appendShaCheckbox;
  private final ViewActionContext repoContext;
  /**
   * Set by loadCommits from the pressed button's flag.
   */
  private boolean commitRequested;
  private boolean appendShaRequested;
}
