package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Called with the set of affected items; the set is never null.
 */
public interface SetEventListener {
   void event(@NotNull Set pItems);
}
