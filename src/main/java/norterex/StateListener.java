/*
 * Callback that receives a possibly-null name and its new boolean state.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface StateListener {
   void onStateChanged(@Nullable String name, boolean state);
}
