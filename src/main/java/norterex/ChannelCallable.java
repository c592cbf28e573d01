package norterex;

/**
 * A channel callable.
 */
public class ChannelCallable<T> {
}
