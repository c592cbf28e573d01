package norterex;

/**
 * The fetch remotes action.
 */
public class FetchRemotesAction {
}
