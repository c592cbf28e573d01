package norterex;

/**
 * A block diff, as used by ModificationPopulator.
 */
public class BlockDiff {
}
