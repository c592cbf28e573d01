package norterex;

/**
 * A branch, as used by FetchPullRequestOperation, RemoteAddHandler and TrackingPrompt.
 */
public class Branch {
}
