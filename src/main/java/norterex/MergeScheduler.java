package norterex;

/**
 * GMDOC MergeScheduler.
 */
public class MergeScheduler {
}
