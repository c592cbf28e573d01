/*
 * Context-menu builder for the owner view that passes its two flags to the base builder and adds
 * no specific or trailing items; reset does nothing.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ListEventHandler extends CommitMenuBuilder2 {
    final MercurialRepositoryView owner;

    ListEventHandler(MercurialRepositoryView owner, boolean markInteresting, boolean gitk) {
        super(markInteresting, gitk);
        this.owner = owner;
    }

    @Override
    protected void addSpecificItems(@Nullable List selection, @NotNull MenuAccessor accessor) { }

    @Override
    protected void addTrailingItems(@Nullable List selection, @NotNull MenuAccessor accessor) { }

    @Override
    public void reset() {
    }
}
