package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which two states of the files the changes view compares.
 */
public enum ChangesCompareMode {
    INDEX_VS_HEAD("Index vs. HEAD"),
    WORKING_TREE_VS_INDEX("Working Tree vs. Index");

    @NotNull
    private final String label;

    ChangesCompareMode(@NotNull String label) {
        this.label = label;
    }

    /**
     * The text of the menu item that selects the mode.
     */
    @NotNull
    public String getLabel() {
        return label;
    }
}
