package norterex;

/**
 * Creates the renderers of the sides of a merge view.
 */
public class MergeFactory {
}
