package norterex;

/**
 * Show comment thread action.
 */
public class ShowCommentThreadAction {
}
