package norterex;

/**
 * The groups of refs built from a ref snapshot, with the ref that leads each group.
 */
public class GroupIndex {
}
