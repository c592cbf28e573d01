package norterex;

/**
 * Show incoming commits action.
 */
public class ShowIncomingCommitsAction {
}
