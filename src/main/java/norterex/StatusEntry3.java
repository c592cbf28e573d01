/*
 * A list item built from a changeset, with null as its second base argument, that also carries the
 * StatusType used to choose its icon.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StatusEntry3 extends ListItem2 {
    private final StatusType descriptor;

    public StatusEntry3(@NotNull Changeset base, @NotNull StatusType descriptor) {
        super(base, null);
        this.descriptor = descriptor;
    }

    @NotNull
    public StatusType getDescriptor() {
        return descriptor;
    }
}
