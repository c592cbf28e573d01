package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a hosting comment provider offers besides comments and pushing: the comments on one side
 * of a changed file, a web link for a commit, and a listener for its pull request changes.
 */
public interface BaseHandler {
    @NotNull
    List getCommentsForSide(@NotNull ChangeEntry3 record, @NotNull DiffSide side);

    /**
     * The web page of the commit, or null where the provider has none.
     */
    @Nullable
    String getCommitUrl(@NotNull TextSource2 commit);

    void addSecondaryListener(@NotNull DateChangeListener listener);
}
