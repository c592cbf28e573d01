package norterex;

/**
 * Show behind commits action.
 */
public class ShowBehindCommitsAction {
}
