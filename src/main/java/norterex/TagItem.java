package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TagItem extends HgRefNode {
    private final TagInfo tag;

    public TagItem(@NotNull TagInfo tag, @NotNull BranchRef ref) {
        super(tag.getRef(), ref);
        this.tag = tag;
    }

    @Override
    public String name() {
        return "tag" + '\u0000' + this.tag.getRef().getName();
    }

    @Override
    public boolean isMerge() {
        return false;
    }

    @Override
    protected void collectEntries(@NotNull Context ctx, @NotNull TextAttributes attr, @NotNull DateFormatSource fmtSrc, List out) {
    }

    @NotNull
    public TagInfo getTag() {
        TagInfo tag = this.tag;
        return tag;
    }
}
