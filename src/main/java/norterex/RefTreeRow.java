package norterex;

/**
 * Ref tree row.
 */
public class RefTreeRow {
}
