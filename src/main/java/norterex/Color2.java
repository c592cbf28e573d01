package norterex;

/**
 * A color.
 */
public interface Color2 {
}
