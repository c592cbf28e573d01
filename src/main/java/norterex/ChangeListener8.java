/*
 * Callback for a changed set, which may be null. NONE is a shared listener that ignores every
 * call.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface ChangeListener8 {

    void onChanged(@Nullable Set list);

    ChangeListener8 NONE = new NoOpChangeListener();
}
