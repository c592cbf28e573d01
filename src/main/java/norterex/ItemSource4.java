/*
 * Supplies a non-null raw list of items to whoever asks.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemSource4 {
    @NotNull
    public List getItems();
}
