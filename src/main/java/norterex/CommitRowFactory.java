/*
 * Creates a CommitRow2 bound to the given EdtHolder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitRowFactory {
    @NotNull
    CommitRow2 create(EdtHolder machine);
}
