package norterex;

/**
 * Working set.
 */
public class WorkingSet {
}
