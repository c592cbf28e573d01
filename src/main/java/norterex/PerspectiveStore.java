/*
 * Holds the layout text; load may return null, treated as nothing saved.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public
interface PerspectiveStore {

    @Nullable
    String load();

    void save( @NotNull String storeText );

}
