package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BookmarkNode extends HgRefNode
{
    private final BookmarkInfo bookmark;
    private final boolean highlighted;
    private final BranchRef owner;

    public BookmarkNode(@NotNull BookmarkInfo bookmark, boolean highlighted, @Nullable BranchRef owner) {
        super(bookmark.getName(), owner);
        this.bookmark = bookmark;
        this.highlighted = highlighted;
        this.owner = owner;
    }

    @Override
    public String name() {
        return "bookmark\u0000" + this.bookmark.getCommit().getValue();
    }

    @Override
    public boolean isMerge() {
        return this.highlighted;
    }

    @Override
    public void render(@NotNull Context writer, @NotNull TextAttributes writer2, @NotNull DateFormatSource formatter) {
        if(this.highlighted) {
            writer2.setLinkData(BranchStrings.headSymbol);
        }

        super.render(writer, writer2, formatter);
        this.writeDepthPrefix(this.bookmark.getDepth(), writer2);
        if(this.owner != null) {
            writer2.setLinkData(" (on ");
            writer2.setLinkData(this.owner.getRevisionNumber() + ":" + ShortSha.shortenSource(this.owner.getRevision()));
            writer2.setLinkData(")");
        }

    }

    @Override
    protected void collectEntries(@NotNull Context writer, @NotNull TextAttributes writer2, @NotNull DateFormatSource formatter, List commits) {
    }

    @NotNull
    public BookmarkInfo getBookmark() {
        BookmarkInfo bookmark = this.bookmark;
        if(this.bookmark == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        else {
            return bookmark;
        }
    }
}
