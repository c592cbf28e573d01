package norterex;

/**
 * Listener that is told about provider change.
 */
public interface ProviderChangeListener {
}
