/*
 * A named group node that carries a count, an optional sort order, a display position and a list
 * of items. Rendering writes only the name, followed by the position when that is positive. Bold
 * text depends on a static flag read once from ShowCategoryBoldOption when the class loads, so
 * changing the option later does not affect this class. setItems replaces the item list, and
 * itemList exposes it read-only.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node with a given string name.
 */
public class CategoryNode implements GroupItem {
    /**
     * Read once at class initialisation; later changes to the option are not seen.
     */
    private static final boolean showBold = (new ShowCategoryBoldOption()).getValue();
    private final List items = new ArrayList();
    private final String name;
    private final int count;
    private final SortOrder sortOrder;
    /**
     * Set by setPosition and used only when rendering; 0 or less shows no suffix.
     */
    private int position;

    /**
     * Index 1 has no check because position is a primitive. The name goes to setLinkData with bold
     * switched on and off around it. For name origin and position 3, setLinkData then receives
     * origin, " (", 3 and ")"; for position 0, only origin.
     */
    public static void appendLabel(@NotNull GroupItem ref, int position, @NotNull TextAttributes rendering) {
        if (ref == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (rendering == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }

        if (showBold) {
            rendering.setBold(true);
        }

        rendering.setLinkData(ref.name());
        if (showBold) {
            rendering.setBold(false);
        }

        if (position > 0) {
            rendering.setLinkData(" (");
            rendering.setLinkData(String.valueOf(position));
            rendering.setLinkData(")");
        }
    }

    public CategoryNode(String name, int count, @Nullable SortOrder sortOrder) {
        this.name = name;
        this.count = count;
        this.sortOrder = sortOrder;
    }

    @Override
    public final String name() {
        return this.name;
    }

    @Override
    public final int count() {
        return this.count;
    }

    @Override
    @Nullable
    public SortOrder sortOrder() {
        return this.sortOrder;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    @Override
    public void render(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource messages) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (attributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }

        if (messages == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }

        // Neither count nor sortOrder affects the rendered label.
        appendLabel(this, this.position, attributes);
    }

    @Override
    public void renderEnd(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource messages) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        if (attributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }

        if (messages == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }

    }

    @Override
    public final String getText() {
        return this.name;
    }

    @Override
    public final void setPosition(int position) {
        this.position = position;
    }

    @NotNull
    public List itemList() {
        // A read-only view of the live list, so a later setItems shows through in lists already
        // returned.
        final List result = Collections.unmodifiableList(this.items);
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return result;
        }
    }

    public void setItems(@NotNull List items) {
        if (items == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // Duplicates are judged by equals and hashCode through a HashSet; the existing contents
        // are then replaced, not added to.
        Assertions.check((new HashSet(items)).size() == items.size());
        this.items.clear();
        this.items.addAll(items);
    }
}
