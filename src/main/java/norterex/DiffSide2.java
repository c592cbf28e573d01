package norterex;

/**
 * A diff side.
 */
public interface DiffSide2 {
}
