package norterex;

/**
 * A blame provider, as passed to BlameSupport.
 */
public interface BlameProvider {
}
