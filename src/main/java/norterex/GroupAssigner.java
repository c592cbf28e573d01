package norterex;

/**
 * GMDOC GroupAssigner.
 */
public class GroupAssigner {
}
