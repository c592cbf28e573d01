package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Update dialog for a commit that carries bookmarks: picks the bookmark to update to, or none to
 * update to the commit itself, and whether possible local changes are thrown away. The choice is
 * read only when the dialog is confirmed.
 */
final class UpdateToBookmarkDialog extends OptionDialog {

  private final List<RefName> bookmarks;
  @Nullable private final RefName preselected;
  private ComboBoxField bookmarkCombo;
  private CheckboxField throwAwayCheckbox;
  @Nullable private RefName selectedBookmark;
  private boolean throwAway;

  /**
   * The first combo entry stands for no bookmark; the given bookmark, if it is among the
   * commit's bookmarks, is selected at first.
   */
  UpdateToBookmarkDialog(@NotNull RefName branch, @NotNull Set bookmarks, @Nullable RefName bookmark, @NotNull DialogParent parent) {
    super(268437600, "Update to commit on branch '" + branch.getShortName() + "'", "Decide whether to update to a bookmark and whether to throw away possible local changes.", MercurialSupport.checkout(), parent);
    this.bookmarks = new ArrayList<>((Set<RefName>) bookmarks);
    Collections.sort(this.bookmarks, (a, b) -> a.getShortName().compareTo(b.getShortName()));
    this.preselected = bookmark;
    this.setTitle("Update");
    this.affirmativeAction().setName("Update");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);
    this.bookmarkCombo = new ComboBoxField("Bookmark", composite);
    List<String> items = new ArrayList<>();
    items.add("<none>");
    for (RefName name : this.bookmarks) {
      items.add(name.getShortName());
    }
    this.bookmarkCombo.setItems(items);
    int index = this.preselected != null ? this.bookmarks.indexOf(this.preselected) : -1;
    if (index >= 0) {
      this.bookmarkCombo.select(index + 1);
    }
    this.bookmarkCombo.applyStyle(this.layout);
    this.throwAwayCheckbox = new CheckboxField("Throw away local changes", composite);
    this.throwAwayCheckbox.applyStyle(this.layout);
    GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);
    layout.addColumnScaled();
    layout.addColumnPadding();
    layout.addColumnGrow();
    layout.addRowFixed();
    layout.addRowFixed();
    layout.placeItem(this.bookmarkCombo, 0, 0);
    layout.placeEntrySpan(this.throwAwayCheckbox, 1, 0, 1, 3);
    return composite;
  }

  @Override
  protected void onAffirmation() {
    int index = this.bookmarkCombo.getSelectionIndex();
    this.selectedBookmark = index > 0 ? this.bookmarks.get(index - 1) : null;
    this.throwAway = this.throwAwayCheckbox.isChecked();
    super.onAffirmation();
  }

  /**
   * The bookmark chosen when the dialog was confirmed; null to update to the commit itself.
   */
  @Nullable
  public RefName getSelectedBookmark() {
    return this.selectedBookmark;
  }

  /**
   * The state of the "Throw away local changes" box, which the update operations take as their
   * throw-away flag.
   */
  public boolean isThrowAwayChanges() {
    return this.throwAway;
  }
}
