package norterex;

/**
 * A diff colors.
 */
public interface DiffColors {
}
