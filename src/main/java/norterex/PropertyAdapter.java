package norterex;

/**
 * Property adapter.
 */
public class PropertyAdapter {
}
