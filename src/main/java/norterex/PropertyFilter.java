package norterex;

/**
 * Filter for property.
 */
public interface PropertyFilter {
}
