package norterex;

/**
 * Where in a context menu the items of a hosting provider are placed.
 */
public class MenuPosition {
}
