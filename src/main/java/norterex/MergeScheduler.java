package norterex;

/**
 * Schedules the merge that a pull request panel asks for.
 */
public class MergeScheduler {
}
