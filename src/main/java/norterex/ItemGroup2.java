package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs a list of items with an optional message; EMPTY has no items and a null message.
 */
public class ItemGroup2 {
   public static final ItemGroup2 EMPTY = new ItemGroup2(Collections.emptyList(), (String)null);
   private final List items;
   private final String message;

   public ItemGroup2(@NotNull List pItems, @Nullable String pMessage) {
      // The list is kept by reference, so later changes by the caller show through getItems.
      this.items = pItems;
      this.message = pMessage;
   }

   @NotNull
   public List getItems() {
      // Callers get a read-only view; writes through it throw UnsupportedOperationException.
      List unmodifiable = Collections.unmodifiableList(this.items);
      return unmodifiable;
   }

   @Nullable
   public String getMessage() {
      return this.message;
   }
}
