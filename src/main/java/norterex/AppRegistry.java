package norterex;

/**
 * An app registry, as used by ActionHandler2, AsyncOperation, BugtraqFilter and others.
 */
public class AppRegistry {
}
