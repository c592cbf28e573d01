package norterex;

/**
 * A clone parameters.
 */
public interface CloneParameters {
}
