/*
 * A RevWalk whose commits, parents included, are created as BlameCommit instances, so that
 * BlameGenerator2 can cast them; it also keeps the generator it serves.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

class BlameRevWalk extends RevWalk {
    //region Fields
    final BlameGenerator2 generator;
    //endregion Fields

    //region Construction
    @SuppressWarnings("WeakerAccess")
    BlameRevWalk(@NotNull BlameGenerator2 generator, @NotNull Repository repo) {
        super(repo);
        this.generator = generator;
    }
    //endregion Construction

    //region Methods
    @Override
    @SuppressWarnings("NullableProblems")
    protected @NotNull RevCommit createCommit(AnyObjectId id) {
        // RevWalk calls this for each commit object it creates.
        return new BlameCommit(id);
    }
    //endregion Methods
}
