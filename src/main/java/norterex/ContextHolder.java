/*
 * Holds one TaskContext given at construction. getHandle throws IllegalStateException instead of
 * returning a null reference, and StatusCommand2.create unwraps the context this way.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ContextHolder
{
    private final TaskContext handle;

    public ContextHolder(@NotNull TaskContext handle) {
        this.handle = handle;
    }

    @NotNull
    public TaskContext getHandle() {
        TaskContext handle = this.handle;
        if(this.handle == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        else {
            return handle;
        }
    }
}
