/*
 * Chooses a remote branch: a dropdown when several branches exist, otherwise a fixed branch with
 * no widget. The dropdown starts on the current branch if requested and present, else on the
 * default, else on nothing.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

public final class RevisionSelector {

  @Nullable
  private final ObjectListField dropdown;
  private final RemoteBranch fixedBranch;

  public RevisionSelector(final String label, final RemoteList branches,
      final Composite parent, final boolean current) {
    final List /* <RemoteBranch> */ list = branches.getRemotes();
    if (list.size() > 1) {
      dropdown = new RevisionCombo(this, label, parent);
      dropdown.setItems(list);
      RemoteBranch selectedBranch = null;
      if (current) {
        selectedBranch = branches.getCurrent();
      }
      if (selectedBranch == null) {
        selectedBranch = branches.getDefault();
      }
      if (selectedBranch != null) {
        dropdown.select(selectedBranch);
      }
      fixedBranch = null;
    } else {
      dropdown = null;
      // A list of one branch gives the fixed branch. An empty list makes get(0) throw.
      fixedBranch = (RemoteBranch) list.get(0);
    }
  }

  @Nullable
  public FormField getControl() {
    return dropdown != null ? dropdown.getWidget() : null;
  }

  public void select(final RemoteBranch branch) {
    if (dropdown == null) {
      // Only the fixed branch itself, compared by identity, may be selected.
      Assertions.check(fixedBranch == branch);
    } else {
      Assertions.check(dropdown.getItems().contains(branch));
      dropdown.select(branch);
    }
  }

  public RemoteBranch getSelectedBranch() {
    return dropdown != null ? (RemoteBranch) dropdown.getSelectedItem()
        : fixedBranch;
  }

  /**
   * Only the dropdown takes a mnemonic. In the fixed case there is no widget to label.
   */
  public void setLayout(final MnemonicAssigner mnemonicAssigner) {
    if (dropdown != null) {
      dropdown.accept(mnemonicAssigner);
    }
  }
}
