package norterex;

/**
 * Worker.
 */
public interface Worker3 {
}
