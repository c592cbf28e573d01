/*
 * Rewrites an existing review comment: it parses the raw comment into an InlineComment, marks it
 * as updated by the current person, and sends the new text with the comment's map form to
 * ReviewDatabase.updateReview.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("deprecation")
class EditCommentOperation extends BaseReviewTask {

    final String text;
    final EditCommentJob job;

    EditCommentOperation(
        EditCommentJob job, GitRepoSnapshot repository, DialogParent parent, String text) {
        super(repository, parent);
        this.job = job;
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

        ReviewDatabase service=new ReviewDatabase(environment);
        InlineComment comment= InlineComment.parseNonNull(this.job.comment.getRawComment());
        // setUpdated runs before toMap, so the map sent below already carries the updating person.
        comment.setUpdated(person);

        // The raw comment identifies the entry to change, and the new text and rebuilt map replace
        // its content.
        service.updateReview(this.job.comment.getRawComment(), null, null, text, comment.toMap());
    }
}
