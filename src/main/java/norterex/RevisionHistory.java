/*
 * Maps numeric revisions to commit hashes across a first-to-last span. It offers lookup of the
 * head, one revision or a range, comparison, containment checks, listing and a reset.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevisionHistory {
    long getFirstRevision();

    long getLastRevision();

    @Nullable
    CommitHash getHead();

    @Nullable
    CommitHash getAt(long id);

    @Nullable
    CommitHash getRange(long startRev, long endRev);

    @Nullable
    CommitHash getPrevious(long startRev, long endRev);

    long compare(long selfRev, long otherRev);

    boolean contains(CommitHash hashPrefix, long revPrefix);

    @NotNull
    long[] getRevisionIds();

    @NotNull
    List listRange(long startRevision, long endRevision);

    void reset();

}
