package norterex;

/**
 * Fetches the log of refs, e.g. the old values of Subversion refs, from a repository.
 */
public class LogFetchCommand {
}
