/*
 * Base for objects that update a menu from an optional item list and can be reset; subclasses
 * define both steps.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ListUpdater {
    
    public abstract void update(@Nullable List items, @NotNull MenuAccessor menu);
    
    public abstract void reset();
    
    protected ListUpdater() {
        super();
    }
}
