package norterex;

/**
 * A fetch session.
 */
public class FetchSession implements MutableLogEntryIterable {
}
