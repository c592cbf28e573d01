package norterex;

/**
 * Filter for property.
 */
public interface PropertyFilter {
	/**
	 * Whether the property of that name passes the filter.
	 */
	boolean hasProperty(String property);
}
