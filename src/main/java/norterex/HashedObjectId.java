/*
 * Provides a JGit ObjectId that also serves as a TextSource2, whose value and string form are both
 * the id's hex name.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;

public abstract class HashedObjectId extends ObjectId implements TextSource2 {
    protected HashedObjectId(AnyObjectId id) {
        super(id);
    }

    @Override
    public String getValue() {
        return this.name();
    }

    @Override
    public String toString() {
        return this.name();
    }
}
