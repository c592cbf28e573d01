package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu item that shows one branch as the auxiliary branch of the journal, or the default one for a
 * null branch; it is checked when it is the branch stored for the current branch.
 */
class AuxBranchSelectItem extends UiAction {
    final JournalPanel journal;
    @Nullable
    final BranchName branch;

    AuxBranchSelectItem(@NotNull JournalPanel journalPanel, @Nullable BranchName branch, @NotNull RepoScanner2 branchSelection, @NotNull RefHistory journalSettings, @Nullable BranchName currentBranch) {
        super(branch != null ? branch.getTitle() : "Default");
        this.journal = journalPanel;
        this.branch = branch;
        this.setSelectable(true);
        this.setSelected(Objects.equals(journalSettings.getRef(currentBranch != null ? currentBranch : BranchName.head), branch));
    }

    @Override
    protected void executeAction() {
        this.journal.setAuxiliaryBranch(this.branch);
    }
}
