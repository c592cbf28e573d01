/*
 * Supplies the extra transfer type a drag may offer and converts the dragged items into that
 * transfer's data.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

public interface TransferHandler {

    @NotNull
    Transfer getTransfer();

    @NotNull
    Object convertData(@NotNull final List items);
}
