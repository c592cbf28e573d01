package norterex;

/**
 * Validatable.
 */
public interface Validatable {
}
