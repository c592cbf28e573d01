/*
 * Dialog that lists removable files, all checked at first, and asks whether local copies should
 * also be deleted. The panel reports changes through notifyChanged, which keeps an error message
 * up while nothing is checked. Affirming stores the checked files and the checkbox value for
 * getSelection and isDeleteLocal. Closing saves the checkbox state under
 * "hg.remove.deleteLocalFile".
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RemoveDialog extends OptionDialog implements DateChangeListener {

  private final EntryList files;
  private final ChangeListPanel fileSelection;
  private final Settings settings;
  private ChangesetCollection selectedFiles;
  private CheckboxField deleteLocalCheckbox;
  private boolean deleteLocal;

  public RemoveDialog(@NotNull final EntryList files,
      @NotNull final WindowStateProvider dialogSettings,
      @NotNull final Settings settings,
      @NotNull final DialogParent parent) {
    super(268437616,
        "Remove files from the repository",
        "Select the files you want to remove from the repository or working directory.",
        MercurialSupport.remove(), parent);
    this.files = files;
    this.settings = settings;
    fileSelection = new ChangeListPanel(EntryIconProvider.INSTANCE);
    fileSelection.setListener(this);
    setTitle(RemoveTexts.getRemoveLabel());
    affirmativeAction().setName(RemoveTexts.getRemoveTitle());
    setSettings("hg.remove", 480, 370, dialogSettings);
  }

  /**
   * An empty panel sets the error text. The null message clears it once something is checked.
   */
  public void updateMessage(final ChangeListPanel field) {
    final String message2 = field.isEmpty() ? "Select at least one file to remove from the repository."
        : null;
    setErrorMessage(message2);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull final Composite parent) {
    final Composite composite = WidgetFactory.createOutlinedComposite(parent);
    final Control commitControl = fileSelection.createControl(200, 400,
        composite);
    deleteLocalCheckbox = new CheckboxField(
        RemoveTexts.getDeleteLocalTitle(), composite);
    // Starts with every entry checked.
    fileSelection.updateSelection(files, CommitSelector.ALL);
    // When any file is already missing, local deletion is switched off and locked. Otherwise the
    // last saved choice returns, which is false the first time.
    if (files.includesAny(Collections.singleton(StatusType.MISSING))) {
      deleteLocalCheckbox.setEnabled(false);
      deleteLocalCheckbox.setChecked(false);
    } else {
      deleteLocalCheckbox.setEnabled(true);
      deleteLocalCheckbox.setChecked(settings.getBoolean(
          "hg.remove.deleteLocalFile", false));
    }
    fileSelection.setListener(this);
    updateMessage(fileSelection);
    deleteLocalCheckbox.applyStyle(layout);
    final GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
    layout.addColumnGrow();
    layout.addRowScaled();
    layout.addColumnFixed();
    layout.addRowFixed();
    layout.place(commitControl, 0, 0);
    layout.placeEntry(deleteLocalCheckbox, 2, 0);
    return composite;
  }

  @Override
  protected void onAffirmation() {
    // The values are captured here. Before affirmation, getSelection returns null and
    // isDeleteLocal returns false.
    selectedFiles = fileSelection.getCheckedChangesets();
    deleteLocal = deleteLocalCheckbox.isChecked();
    super.onAffirmation();
  }

  @Override
  protected void dispose(final int exitCode) {
    // Saved on every close, cancel included, so a checkbox forced off by missing files stores
    // false.
    settings.setBoolean("hg.remove.deleteLocalFile",
        deleteLocalCheckbox.isChecked());
    super.dispose(exitCode);
  }

  public ChangesetCollection getSelection() {
    return selectedFiles;
  }

  public boolean isDeleteLocal() {
    return deleteLocal;
  }

  @Override
  public void notifyChanged(final Object resource) {
    updateMessage((ChangeListPanel) resource);
  }
}
