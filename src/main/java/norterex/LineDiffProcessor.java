package norterex;

/**
 * GMDOC LineDiffProcessor.
 */
public abstract class LineDiffProcessor {
}
