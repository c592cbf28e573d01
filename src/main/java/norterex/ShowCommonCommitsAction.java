package norterex;

/**
 * Show common commits action.
 */
public class ShowCommonCommitsAction {
}
