package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShelfItem implements TreeItem2 {
    private final ShelfInfo shelf;

    public ShelfItem(@NotNull ShelfInfo shelf) {
        this.shelf = shelf;
    }

    @Override
    public String name() {
        return "shelve" + '\u0000' + this.shelf.getName();
    }

    @Override
    @Nullable
    public String getText() {
        return null;
    }

    @Override
    public boolean isMerge() {
        return false;
    }

    @Override
    public long timestamp() {
        return this.shelf.getLastModified();
    }

    @Override
    public void render(@NotNull Context ctx, @NotNull TextAttributes attr, @NotNull DateFormatSource fmtSrc) {
        attr.setLinkData(this.shelf.getName());
    }

    @Override
    public void renderEnd(@NotNull Context ctx, @NotNull TextAttributes attr, @NotNull DateFormatSource fmtSrc) {
        MultiLineTooltip.writeKey("Name", attr);
        attr.setLinkData(" " + this.shelf.getName());
        attr.ensureTrailingNewlines(1);
        MultiLineTooltip.writeKey("Last modified", attr);
        attr.setLinkData(" " + fmtSrc.getFormatter().format(new Date(this.shelf.getLastModified())));
    }

    @NotNull
    public ShelfInfo getShelf() {
        return this.shelf;
    }
}
