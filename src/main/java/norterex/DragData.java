package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Holds what a table drag inside the application carries. The drag source stores its items here
 * when the drag starts and clears them when it finishes; drop targets in the same process read
 * them, since the {@link DropTypes} transfer only carries a marker. Used on the UI thread only.
 */
final class DragData {
    @Nullable
    private static Object data;

    private DragData() {
    }

    static void setData(@Nullable Object items) {
        data = items;
    }

    /**
     * The items of the running drag, or null when no table drag is running.
     */
    @Nullable
    static Object getData() {
        return data;
    }

    static void clear() {
        data = null;
    }
}
