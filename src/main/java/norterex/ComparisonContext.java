package norterex;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of the file version a blame view compares with: the commit it comes from, its
 * content, one state per line, and the change selected in it.
 */
public class ComparisonContext {
    /**
     * The last stamp given out; stamps start at 1, so 0 can stand for no context.
     */
    private static final AtomicLong lastStamp = new AtomicLong();

    /**
     * Tells this context's data from that of any other context, for views that track which data
     * they show.
     */
    private final long stamp = lastStamp.incrementAndGet();
    @NotNull
    private final Commit source;
    @NotNull
    private final TextSource2 content;
    @NotNull
    private final List<LineState> items;
    @Nullable
    private Change selection;

    public ComparisonContext(@NotNull Commit source, @NotNull TextSource2 content, @NotNull List<LineState> items) {
        this.source = source;
        this.content = content;
        this.items = items;
    }

    /**
     * The commit the compared version comes from.
     */
    @NotNull
    public Commit getSource() {
        return source;
    }

    /**
     * The commit before which the compared version was the file's content.
     */
    @NotNull
    public TextSource2 getOptions() {
        return content;
    }

    /**
     * The state of each line, in line order.
     */
    @NotNull
    public List<LineState> getItems() {
        return items;
    }

    /**
     * Differs for every context created, so a view can see that the data it shows was replaced.
     */
    public long getStamp() {
        return stamp;
    }

    @Nullable
    public Change getSelection() {
        return selection;
    }

    public void setSelection(@Nullable Change selection) {
        this.selection = selection;
    }
}
