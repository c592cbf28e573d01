package norterex;

/**
 * Base of the processors that turn the edits of a line diff into output.
 */
public abstract class LineDiffProcessor {
}
