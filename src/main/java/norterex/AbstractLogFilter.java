package norterex;

/**
 * Base class of abstract log filters; extended by CommitSearchFilter and GraphFilter.
 */
public abstract class AbstractLogFilter {
}
