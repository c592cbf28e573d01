package norterex;

/**
 * A change sets.
 */
public class ChangeSets {
}
