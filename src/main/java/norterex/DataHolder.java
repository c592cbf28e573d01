package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value a color scheme gives a commit graph edge, such as its lane. A holder copied from
 * another one is fixed to it: while it has no value of its own, it shows the other's.
 */
public final class DataHolder {
    private Object value;
    private DataHolder source;

    @Nullable
    public Object get() {
        return this.value == null && this.source != null ? this.source.get() : this.value;
    }

    public void set(@Nullable Object value) {
        this.value = value;
    }

    public boolean isFixed() {
        return this.source != null;
    }

    public void copyFrom(@NotNull DataHolder source) {
        this.source = source;
    }
}
