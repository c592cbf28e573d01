/*
 * Supplies branch data from one CommitData to TagUtils: the branches of all its info lines, and as
 * current branch the first line flagged as a merge.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefTreeChildren extends TagUtils {
    final CommitData data;
    final RefTree owner;

    RefTreeChildren(RefTree owner, CommitData data) {
        this.owner = owner;
        this.data = data;
    }

    @NotNull
    @Override
    protected Collection<BranchName> getBranches() {
        List refs = new ArrayList();
        for (RefItem line : (List<RefItem>) data.getInfoLines()) {
            refs.add(line.getBranch());
        }
        return refs;
    }

    @Nullable
    @Override
    protected BranchName getCurrentBranch() {
        for (RefItem line : (List<RefItem>) data.getInfoLines()) {
            if (line.isMerge()) {
                return line.getBranch();
            }
        }
        // No merge line, including an empty list, means there is no current branch.
        return null;
    }
}
