package norterex;

/**
 * A fetch owner.
 */
public interface FetchOwner {
}
