package norterex;

/**
 * Thrown when coded fails.
 */
public interface CodedException {
}
