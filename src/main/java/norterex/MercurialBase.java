package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MercurialBase extends ContextAction<HgRepositorySelection> {
    /**
     * Filters built on this base read their items from a HgRepositorySelection.
     */
    protected MercurialBase(@NotNull HgRepositorySelection context) {
        super(context);
    }
}
