package norterex;

/**
 * Stage selection.
 */
public interface StageSelection {
}
