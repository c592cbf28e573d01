package norterex;

/**
 * Signals a failure of the svn fetch kind.
 */
public class SvnFetchException extends Exception {
}
