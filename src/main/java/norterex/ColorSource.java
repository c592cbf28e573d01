package norterex;

/**
 * A color source.
 */
public interface ColorSource {
}
