package norterex;

/**
 * The events a model sends, e.g. about diffs.
 */
public class ModelEvents {
}
