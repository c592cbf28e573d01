package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref tree node for one head of a closed branch; each closed head is listed on its own, under
 * "Closed Heads".
 */
public final class ClosedHeadNode extends HgRefNode {
    private final BranchHead head;
    private final boolean current;

    public ClosedHeadNode(@NotNull MergeInfo branch, @NotNull BranchHead head, boolean current, @Nullable BranchRef commit) {
        super(branch, commit);
        this.head = head;
        this.current = current;
    }

    @Override
    public String name() {
        // The head's commit follows the branch name, so several closed heads of one branch stay
        // apart.
        return "closedHead" + '\u0000' + this.getRepository().getPath() + '\u0000' + this.head.getTarget().getValue();
    }

    @Override
    public boolean isMerge() {
        return this.current;
    }

    @Override
    public void render(@NotNull Context context, @NotNull TextAttributes attrs, @NotNull DateFormatSource formatter) {
        if (this.current) {
            attrs.setLinkData(BranchStrings.headSymbol);
        }
        super.render(context, attrs, formatter);
    }

    @Override
    protected void collectEntries(@NotNull Context context, @NotNull TextAttributes attrs, @NotNull DateFormatSource formatter, List entries) {
    }

    @NotNull
    public BranchHead getHead() {
        return this.head;
    }
}
