package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MercurialBase extends ContextAction<SelectionEvent2> {
    /**
     * Filters built on this base read their items from a SelectionEvent2.
     */
    protected MercurialBase(@NotNull SelectionEvent2 context) {
        super(context);
    }
}
