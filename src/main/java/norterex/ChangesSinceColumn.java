package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A changes since column: highlights the lines changed since a selected commit.
 */
public interface ChangesSinceColumn {
    /**
     * The commit the changes are shown since, or null when none is selected.
     */
    @Nullable
    AnnotatedCommit getSelectedChange();
}
