package norterex;

/**
 * Tracer.
 */
public interface Tracer {
}
