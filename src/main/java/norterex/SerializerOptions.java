package norterex;

/**
 * Serializer options.
 */
public interface SerializerOptions {
}
