package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reply on a pull request, stored on the pull request's note: who gave it, on which head of the
 * source branch, and the verdict, if any.
 */
public class ReviewSubmission extends BaseComment {
    private TextSource2 headCommit;
    private ReviewState status;

    @NotNull
    public static ReviewSubmission of(@NotNull PersonInfo author, @NotNull TextSource2 headCommit, @Nullable ReviewState status) {
        ReviewSubmission submission = new ReviewSubmission(null);
        submission.setCreated(author);
        submission.headCommit = headCommit;
        submission.status = status;
        return submission;
    }

    /**
     * Returns null unless the entry is on a note and has an author and a head commit.
     */
    @Nullable
    public static ReviewSubmission parse(@NotNull ChangeEntry info) {
        if (info.getSource().getNoteId() == null) {
            return null;
        }
        ReviewSubmission submission = new ReviewSubmission(info.getFile());
        if (!submission.hasCreated() || submission.headCommit == null) {
            return null;
        }
        return submission;
    }

    private ReviewSubmission(@Nullable ManifestFile manifest) {
        super(manifest);
        if (manifest != null) {
            String head = manifest.getMetadata("head");
            this.headCommit = head != null && ObjectIds.isValidSha(head) ? ObjectIds.fromSha(head) : null;
            String status = manifest.getMetadata("status");
            for (ReviewState state : ReviewState.values()) {
                if (state.name().equals(status)) {
                    this.status = state;
                }
            }
        }
    }

    @NotNull
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("head", headCommit.getValue());
        if (status != null) {
            map.put("status", status.name());
        }
        return map;
    }

    @NotNull
    public TextSource2 getHeadCommit() {
        return headCommit;
    }

    @Nullable
    public ReviewState getStatus() {
        return status;
    }
}
