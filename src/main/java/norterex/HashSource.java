/*
 * Supplies a non-null TextSource2 hash; implementations differ in what else they carry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HashSource {
    @NotNull
    TextSource2 getHash();
}
