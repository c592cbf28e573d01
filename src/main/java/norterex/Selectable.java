package norterex;

/**
 * Base of every selectable.
 */
public abstract class Selectable {
}
