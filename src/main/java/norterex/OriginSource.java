package norterex;

/**
 * Origin source.
 */
public interface OriginSource {
}
