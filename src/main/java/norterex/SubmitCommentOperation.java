/*
 * Creates a new review comment through PullRequestService.createReview, sending the review source,
 * the optional target path, the optional parent id, the text and the current person.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
final class SubmitCommentOperation extends BaseReviewTask {

    private final TextSource2 review;
    /**
     * parentId and target may be null and are passed on as given; AddCommentJob supplies them from
     * the task that opened the dialog.
     */
    private final Integer parentId;
    private final UnixPath target;
    private final String text;

    public SubmitCommentOperation(
        @NotNull TextSource2 review,
        @Nullable Integer parentId,
        @Nullable UnixPath target,
        @NotNull String text,
        @NotNull GitRepoSnapshot repository,
        @NotNull DialogParent dialogParent) {

        super(repository, dialogParent);
        this.review = review;
        this.parentId = parentId;
        this.target = target;
        this.text = text;
    }

    @Override
    protected void runReview(
        @NotNull ClientEnvironment environment,
        @NotNull PersonInfo person,
        @NotNull OutputLineSink outputSink,
        @NotNull PathChangeListener listener,
        @NotNull ProgressMonitor progressMonitor,
        @NotNull CancelToken cancelToken,
        @NotNull DialogParent dialogParent) throws NorteRexException {

        PullRequestService service=new PullRequestService(environment);
        // The person comes from BaseReviewTask when it calls runReview, not from a field of this
        // class.
        service.createReview(review, target, parentId, text, person);
    }
}
