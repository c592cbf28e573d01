/*
 * Dialog for picking which missing remote refs to fetch or, when the repository is shallow, for
 * unshallowing the existing branches instead. Rows start as the missing refs sorted by title.
 * onAffirmation overwrites selectedBranches and unshallow, and FetchDialogTask then reads them
 * through the two getters. When the unshallow option is shown, two radio buttons in one selection
 * group choose the mode, and the table's enablement follows the additional-branches button.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class FetchRemoteBranchesDialog extends ValidatedDialog {
  /**
   * True when the caller found shallow commits. It decides whether the radio buttons exist at all,
   * so both box fields stay null when it is false.
   */
  private final boolean fetchAll;
  private RadioButtonField unshallowBox;
  private RadioButtonField additionalBox;
  AcceleratorTable branchTable;
  private boolean unshallow;
  private List selectedBranches;

  public FetchRemoteBranchesDialog(
          @NotNull Set branches,
          boolean fetchAll,
          @NotNull WindowStateProvider settings,
          @NotNull DialogParent parent) {
    super(
            268437616,
            "Fetch remote branches",
            "Select the branches to fetch from the remote repository.",
            Icons.getPull(),
            parent);
    this.fetchAll = fetchAll;
    this.selectedBranches = CollectionUtils.sortedCopy(branches, new FetchBranchComparator(this));
    setTitle(RemoteTexts.fetchMoreName());
    affirmativeAction().setName("Fetch");
    setSettings("git.fetchMore", 400, settings);
  }

  @Override
  protected @NotNull Control createContent(@NotNull Composite parent) {
    Composite content = WidgetFactory.createOutlinedComposite(parent);
    if (this.fetchAll) {
      SelectionGroup selection = new SelectionGroup();
      this.unshallowBox =
              new RadioButtonField("Fetch all commits for existing branches (\"unshallow\")", selection, content);
      this.additionalBox = new RadioButtonField(LabelFactory.withColon("Fetch additional branches"), selection, content);
      this.unshallowBox.applyStyle(this.layout);
      this.additionalBox.applyStyle(this.layout);
    }
    // The table is built in both layouts; only its placement differs.
    this.branchTable = new AcceleratorTable(false, content);
    this.branchTable.addColumn(new BranchLabelColumn(this, "Branch"));
    this.branchTable.setHeaderVisible(false);
    this.branchTable.enableSingleColumn();
    this.branchTable.setPreferredSize(5, 200);
    GridLayoutHelper helper = GridLayoutHelper.createGrid(content);
    if (this.fetchAll) {
      helper.addColumnSpacing();
      helper.addColumnGrow();
      // Both radio buttons span two columns, while the table sits in column 1, indented beneath
      // them by the spacing column.
      helper.placeRefSpan(this.unshallowBox, helper.addRowFixed(), 0, 1, 2);
      helper.addColumnFixed();
      helper.placeRefSpan(this.additionalBox, helper.addRowFixed(), 0, 1, 2);
      helper.addColumnFixed();
      helper.place(this.branchTable.getControl(), helper.addRowScaled(), 1);
      EnablementRule.forSources(this.additionalBox, new ItemAction[] {new SelectAllHandler(this)});
    } else {
      helper.place(this.branchTable.getControl(), helper.addRowScaled(), helper.addColumnGrow());
    }
    this.branchTable.addActivationHandler(affirmativeAction());
    this.branchTable.addSelectionListener(new FetchSelectionValidator(this));
    this.branchTable.applyAction(new BranchTableModel(this, false));
    this.branchTable.setRows(this.selectedBranches);
    // An empty table gets no selection, so openShell then fails validation unless unshallow is
    // offered.
    if (this.branchTable.getRowCount() > 0) {
      this.branchTable.selectFirst();
    }
    return content;
  }

  @Override
  protected void openShell() throws ValidationException2 {
    super.openShell();
    // Without the unshallow choice, the shell refuses to open with nothing selected.
    if (this.unshallowBox == null && this.branchTable.getSelectionCount() == 0) {
      throw new ValidationException2();
    }
  }

  @Override
  protected void onAffirmation() {
    // Unshallow is false whenever the radio buttons are absent.
    this.unshallow = (this.unshallowBox != null && this.unshallowBox.isSelected());
    // Without radio buttons, or with the additional-branches button chosen, the table selection is
    // used, and an empty selection returns before super.onAffirmation. Choosing unshallow leaves
    // an empty branch list.
    if (this.additionalBox == null || this.additionalBox.isSelected()) {
      this.selectedBranches = this.branchTable.getSelectedRows();
      if (this.selectedBranches.isEmpty()) {
        return;
      }
    } else {
      this.selectedBranches = Collections.emptyList();
    }
    super.onAffirmation();
  }

  public boolean isUnshallow() {
    return this.unshallow;
  }

  public List getSelectedBranches() {
    return this.selectedBranches;
  }
}
