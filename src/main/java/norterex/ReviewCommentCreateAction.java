package norterex;

/**
 * Action that handles review comment create.
 */
public class ReviewCommentCreateAction {
}
