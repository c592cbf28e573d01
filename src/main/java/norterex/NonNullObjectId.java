/*
 * Concrete HashedObjectId; ObjectIds creates it only for ids other than JGit's zero id.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

final class NonNullObjectId extends HashedObjectId implements TextSource2 {
    NonNullObjectId(@NotNull AnyObjectId id) {
        super(id);
    }
}
