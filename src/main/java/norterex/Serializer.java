package norterex;

/**
 * Serializer.
 */
public interface Serializer {
}
