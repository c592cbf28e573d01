package norterex;

/**
 * A check state source.
 */
public interface CheckStateSource {
}
