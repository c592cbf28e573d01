/*
 * Detail line writer that, for a local branch only, writes a Local Branch label followed by the
 * branch's short name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class HeadLine implements InfoWriter {
    private final RefItem refItem;

    HeadLine(@NotNull RefItem refItem) {
        this.refItem = refItem;
    }

    @Override
    public void write(@NotNull TextAttributes at) {
        RefItem.describeLocalBranch(this.refItem.getRefPointer().getRef(), at);
    }

}
