package norterex;

/**
 * A detailed.
 */
public interface Detailed {
}
