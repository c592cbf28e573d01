package norterex;

/**
 * Called back to handle channel.
 */
public interface ChannelHandler {
}
