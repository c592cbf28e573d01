package norterex;

import java.util.List;

/** Snapshot-oriented view of a left/right diff model. */
public interface DiffModel {

    /**
     * Returns the left side of the snapshot.
     *
     * @return left source snapshot
     */
    TextSource getLeftSnapshot();

    /**
     * Returns the right side of the snapshot.
     *
     * @return right source snapshot
     */
    TextSource getRightSnapshot();

    /**
     * Returns whether the model has been disposed.
     *
     * @return {@code true} when disposed
     */
    boolean isDisposed();

    /**
     * Returns the model's diff ranges.
     *
     * @return diff ranges for the current model state
     */
    List getChanges();
}
