package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies a column of ref labels and comments next to the commit rows.
 */
public interface ColumnProvider {
    /**
     * The width the column has now.
     */
    int getWidth();

    /**
     * Computes the width the column needs for its content.
     */
    int computeWidth();

    @Nullable
    ChangeHandler getComment(@NotNull RowKey row);

    @NotNull
    List getRefPairs(@NotNull RowKey row);
}
