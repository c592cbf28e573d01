package norterex;

/**
 * GMDOC GroupIndex.
 */
public class GroupIndex {
}
