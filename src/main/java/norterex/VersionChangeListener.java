package norterex;

/**
 * Told that a watched source changed, or that its changes were taken over.
 */
public interface VersionChangeListener {
	void onChange();
}
