package norterex;

/**
 * GMDOC MergeLogAction2.
 */
public class MergeLogAction2 {
}
