package norterex;

/**
 * An age column, as used by ViewListener.
 */
public class AgeColumn {
}
