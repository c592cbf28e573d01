/*
 * Exposes a required start SvnUrl, nullable previous and next SvnUrls, and a flag for further
 * results.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LookupResult2 {
    @NotNull
    SvnUrl getStart();

    @Nullable
    SvnUrl getPrevious();

    @Nullable
    SvnUrl getNext();

    boolean hasMore();

}
