package norterex;

/**
 * Base class of abstract line readers; extended by CommandConnection and StreamLineLogger.
 */
public abstract class AbstractLineReader {
}
