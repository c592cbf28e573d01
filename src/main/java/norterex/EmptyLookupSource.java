/*
 * A lookup source that finds nothing and handles nothing: every list query returns an empty list,
 * and every preview hook returns false after checking its non-null arguments. Callers reach it
 * through LookupSource.EMPTY, which holds a single shared instance. The class keeps no state, so
 * the same instance can serve any number of callers.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class EmptyLookupSource implements LookupSource {
    EmptyLookupSource() {
    }

    /**
     * Casts obj to ChangeEntry3 and delegates to itemsFor, so a non-null argument of another type
     * fails with ClassCastException before the empty result is produced.
     */
    @Override // norterex.PreviewHandler
    @NotNull
    public List getItems(@NotNull Object obj, @NotNull DiffSide diffSide) {
        // A null argument throws IllegalArgumentException naming its zero-based position ("0"
        // here, "1" for diffSide), in the same form the other methods use.
        if (obj == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (diffSide == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        List itemsFor = itemsFor((ChangeEntry3) obj, diffSide);
        if (itemsFor == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return itemsFor;
    }

    /**
     * Whatever the text source, the result is the shared immutable Collections.emptyList(), so a
     * caller that tries to add to it gets UnsupportedOperationException.
     */
    @Override // norterex.LookupSource
    @NotNull
    public List findFor(@NotNull TextSource2 textSource) {
        if (textSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        List emptyList = Collections.emptyList();
        if (emptyList == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return emptyList;
    }

    /**
     * Returns the same shared empty list as findFor, so getItems gives an empty result for every
     * entry on either side.
     */
    @NotNull
    public List itemsFor(@NotNull ChangeEntry3 changeEntry3, @NotNull DiffSide diffSide) {
        if (changeEntry3 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (diffSide == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        List emptyList = Collections.emptyList();
        if (emptyList == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return emptyList;
    }

    /**
     * Reports that no side is supported, whatever side is passed, once the null check passes.
     */
    @Override // norterex.PreviewHandler
    public boolean supportsSide(@NotNull DiffSide diffSide) {
        if (diffSide == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return false;
    }

    /**
     * Unlike the other hooks, this one checks no argument and returns false even when lineItem or
     * gc is null.
     */
    @Override // norterex.PreviewHandler
    public boolean paintItem(int i, int i2, LineItem lineItem, org.eclipse.swt.graphics.GC gc) {
        return false;
    }

    /**
     * Returning false tells the caller that the click was not handled here.
     */
    @Override // norterex.PreviewHandler
    public boolean onItemClicked(@NotNull LineItem lineItem) {
        if (lineItem == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return false;
    }

    @Override // norterex.PreviewHandler
    public boolean fillTooltip(@NotNull LineItem lineItem, @NotNull TextAttributes textAttributes) {
        if (lineItem == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (textAttributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        return false;
    }

    /**
     * Adds nothing to menuBuilder and reports false, so a caller sees that no item menu entries
     * came from this source.
     */
    @Override // norterex.PreviewHandler
    public boolean fillItemMenu(@NotNull LineItem lineItem, @NotNull MenuBuilder menuBuilder) {
        if (lineItem == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (menuBuilder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        return false;
    }

    /**
     * The reported index is "2" for menuBuilder because the int at position 1 needs no null check.
     * The int and boolean arguments are ignored.
     */
    @Override // norterex.PreviewHandler
    public boolean fillPreviewMenu(@NotNull Object obj, int i, @NotNull MenuBuilder menuBuilder, boolean z) {
        if (obj == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (menuBuilder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        return false;
    }
}
