/*
 * Shows the caret position in a status bar label. attach adds the label, and the listener from
 * createListener rewrites the label's text on each call. That listener writes to the label attach
 * created, so attach must run first, either directly or through the one-argument constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CaretTracker {
    private LabelHandle position;

    public CaretTracker() {
    }

    public CaretTracker(@NotNull StatusBarService builder) {
        if (builder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            this.attach(builder);
        }
    }

    public void attach(@NotNull StatusBarService layout) {
        if (layout == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            // The first text is built from large sample values, which gives "99999:999" in a
            // normal build.
            this.position = layout.addLabel(this.formatPosition(99999, 999, 999999));
        }
    }

    @NotNull
    public CaretListener createListener() {
        return (line, column, offset) -> {
            this.position.setTextDeferred(this.formatPosition(line + 1, column + 1, offset));
        };
    }

    private String formatPosition(int line, int column, int offset) {
        if (Debug.DEBUG_BUILD) {
            // Debug builds also show the raw offset, for example "1:5 [4]".
            return line + ":" + column + " [" + offset + "]";
        } else {
            return line + ":" + column;
        }
    }
}
