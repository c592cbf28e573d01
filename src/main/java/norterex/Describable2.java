package norterex;

/**
 * A describable.
 */
public interface Describable2 {
}
