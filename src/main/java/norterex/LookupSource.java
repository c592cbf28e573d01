/*
 * A preview handler that also finds items for a text source; EMPTY always finds none.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface LookupSource extends PreviewHandler {
    public static final LookupSource EMPTY = new EmptyLookupSource();

    @NotNull
    List findFor(@NotNull TextSource2 textSource);
}
