package norterex;

/**
 * GMDOC MergeFactory.
 */
public class MergeFactory {
}
