package norterex;

/**
 * Base of every text truncator.
 */
public abstract class TextTruncator {
}
