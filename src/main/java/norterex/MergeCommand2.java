package norterex;

/**
 * GMDOC MergeCommand2.
 */
public class MergeCommand2 {
}
