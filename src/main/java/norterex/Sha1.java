package norterex;

/**
 * Sha.
 */
public interface Sha1 {
}
