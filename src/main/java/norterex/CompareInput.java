/*
 * Immutable bundle describing what to compare: a pair of files, a selection mode for each side,
 * and an optional label. Left getters read the pair's first file and the left mode, right getters
 * the second file and the right mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompareInput {
    /**
     * Copies the file pair through FileComparePair.copy; the selection modes and label are reused
     * in the same positions.
     */
    public static CompareInput copy(CompareInput input) {
       return new CompareInput(FileComparePair.copy(input.options), input.left, input.right, input.label);
    }

    private final FileComparePair options;
    private final SelectionMode left;
    private final SelectionMode right;
    private final String label;

    public CompareInput(@NotNull FileComparePair options, @NotNull SelectionMode left, @NotNull SelectionMode right) {
        // Delegates with a null label; the four-argument constructor already rejects null
        // arguments, so the checks below repeat them.
        this(options, left, right, null);
        if (options == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        if (left == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        if (right == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
    }

    public CompareInput(@NotNull FileComparePair options, @NotNull SelectionMode left, @NotNull SelectionMode right, @Nullable String label) {
        if (options == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        if (left == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        if (right == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        this.options = options;
        this.left = left;
        this.right = right;
        this.label = label;
    }

    /**
     * Throws IllegalStateException if the pair's first file is null, since the constructor checks
     * only the pair itself.
     */
    @NotNull
    public ComparedFile getLeftDocument() {
        ComparedFile document = this.options.getFirst();
        if (document == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return document;
    }

    @NotNull
    public ComparedFile getRightDocument() {
        ComparedFile document = this.options.getSecond();
        if (document == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return document;
    }

    /**
     * The field is non-null after construction, so this check does not fire for instances built by
     * the constructors.
     */
    @NotNull
    public SelectionMode getLeftSpec() {
        SelectionMode selectionMode = this.left;
        if (selectionMode == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return selectionMode;
    }

    @NotNull
    public SelectionMode getRightSpec() {
        SelectionMode selectionMode = this.right;
        if (selectionMode == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return selectionMode;
    }

    /**
     * Null when built through the three-argument constructor or when null was passed.
     */
    @Nullable
    public String getLabel() {

        return this.label;
    }
}
