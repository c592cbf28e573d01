package norterex;

/**
 * A bugtraq options, as used by BugtraqFilter.
 */
public class BugtraqOptions {
}
