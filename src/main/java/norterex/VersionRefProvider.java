/*
 * Implemented by anything that can supply a VersionRef; implementations must not return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface VersionRefProvider {

    @NotNull
    VersionRef getVersionRef();
}
