/*
 * Task that stores a reply to a review thread. It copies the inline properties from the thread's
 * raw comment, marks them as a reply to the thread's id and as created by the current person, then
 * writes the typed text through a new ReviewDatabase.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddCommentOperation extends BaseReviewTask {
    final AddCommentAction action;
    final String text;

    AddCommentOperation(AddCommentAction action, GitRepoSnapshot sink, DialogParent progress, String text) {
        super(sink, progress);
        this.action = action;
        this.text = text;
    }

    @Override
    protected void runReview(@NotNull ClientEnvironment env, @NotNull PersonInfo person, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent parent) throws NorteRexException {
        ReviewDatabase db = new ReviewDatabase(env);
        InlineComment inlineComment = InlineComment.parseNonNull(action.thread.getRawComment());
        // This links the stored entry back to the thread being answered; without it the text would
        // be saved as a fresh comment on the same anchor.
        inlineComment.setReplyTo(action.thread.getId());
        inlineComment.setCreated(person);
        // Anchor and file come from the thread's raw comment; the typed reply text and the inline
        // properties are added to them.
        db.addReview(action.thread.getRawComment().getSource(), action.thread.getRawComment().getRef(), text, inlineComment.toMap());
    }
}
