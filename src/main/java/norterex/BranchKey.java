package norterex;

/**
 * A branch key, as used by LogView4.
 */
public class BranchKey {
}
