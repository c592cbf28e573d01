/*
 * Listener that ignores every change notification. It backs ChangeListener8.NONE.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

final class NoOpChangeListener implements ChangeListener8 {

    @Override
    public void onChanged(@Nullable Set list) {
    }
}
