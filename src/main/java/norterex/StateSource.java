package norterex;

/**
 * State source.
 */
public interface StateSource {
}
