package norterex;

/**
 * Shelf.
 */
public interface Shelf {
}
