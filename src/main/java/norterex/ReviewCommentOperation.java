package norterex;

/**
 * Operation that handles review comment.
 */
public class ReviewCommentOperation {
}
