package norterex;

/**
 * A diff source.
 */
public interface DiffSource {
}
