package norterex;

/**
 * A channel output stream.
 */
public class ChannelOutputStream {
}
