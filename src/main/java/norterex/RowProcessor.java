/*
 * Callback contract whose process method takes an object, a string matrix, a list and a flag, and
 * may throw OperationCancelledException.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RowProcessor {
    boolean process(@NotNull Object obj,
                    String[][] memberTypes,
                    @NotNull
                    List list,
                    boolean flag) throws OperationCancelledException;
}
