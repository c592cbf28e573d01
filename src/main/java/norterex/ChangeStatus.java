/*
 * Immutable pair of a change type and a path that may be null. toString reports only the type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeStatus
{
    private final StatusType type;
    /**
     * StatusParser fills this with the copy source for copied entries and leaves it null for all
     * others.
     */
    private final UnixPath path;

    public ChangeStatus(@NotNull StatusType type, @Nullable UnixPath path) {
        this.type = type;
        this.path = path;
    }

    @Override
    public String toString() {
        return "type=" + this.type;
    }

    public StatusType getType() {
        return this.type;
    }

    @Nullable
    public UnixPath getPath() {
        return this.path;
    }
}
