package norterex;

/**
 * Base of every search filter handler.
 */
public abstract class SearchFilterHandler {
}
