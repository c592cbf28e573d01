package norterex;

/**
 * Post command refresh.
 */
public class PostCommandRefresh {
}
