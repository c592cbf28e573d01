/*
 * Pairs a required UnixPath id with an optional second path, and gathers the ids of a list of such
 * pairs. NONE uses UnixPath.ROOT for both paths.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitRef2 {

    /**
     * Builds a new list with each ref's id in input order, keeping duplicates. Empty input gives
     * an empty list, and a null element throws NullPointerException.
     */
    public static List<UnixPath> getIds(List<CommitRef2> refs) {
        List<UnixPath> ids = new ArrayList<>();
        for (CommitRef2 ref : refs) {
            ids.add(ref.getId());
        }
        return ids;
    }

    public CommitRef2(@NotNull UnixPath objectId, @Nullable UnixPath other) {
        this.objectId = objectId;
        this.other = other;
    }

    public final static CommitRef2 NONE = new CommitRef2(UnixPath.ROOT, UnixPath.ROOT);

    /**
     * Holds one element, NONE, so it is not an empty array.
     */
    public final static CommitRef2[] NONE_ARRAY = new CommitRef2[] { NONE };

    private final UnixPath objectId;
    private final UnixPath other;


    @NotNull
    public UnixPath getId() {
        UnixPath objectId = this.objectId;
        return objectId;
    }

    @Nullable
    public UnixPath getOther() {
        return other;
    }

}
