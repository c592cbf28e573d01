package norterex;

/**
 * Creates charset stream instances.
 */
public class CharsetStreamFactory implements TextCodec {
}
