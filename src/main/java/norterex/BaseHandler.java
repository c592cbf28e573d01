package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a hosting comment provider offers besides comments and pushing: the comments on one side
 * of a changed file, a web link for a commit, and a listener for its pull request changes.
 */
public interface BaseHandler {
    /**
     * The handler of a log without hosting integration: no comments, no commit links, and no
     * changes to report.
     */
    BaseHandler DEFAULT = new BaseHandler() {
        @Override
        @NotNull
        public List getCommentsForSide(@NotNull ChangeEntry3 record, @NotNull DiffSide side) {
            return Collections.emptyList();
        }

        @Override
        @Nullable
        public String getCommitUrl(@NotNull TextSource2 commit) {
            return null;
        }

        @Override
        public void addSecondaryListener(@NotNull DateChangeListener listener) {
            // Nothing ever changes, so there is nothing to listen for.
        }
    };

    @NotNull
    List getCommentsForSide(@NotNull ChangeEntry3 record, @NotNull DiffSide side);

    /**
     * The web page of the commit, or null where the provider has none.
     */
    @Nullable
    String getCommitUrl(@NotNull TextSource2 commit);

    void addSecondaryListener(@NotNull DateChangeListener listener);
}
