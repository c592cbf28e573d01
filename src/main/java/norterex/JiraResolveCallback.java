package norterex;

/**
 * GMDOC JiraResolveCallback.
 */
public class JiraResolveCallback {
}
