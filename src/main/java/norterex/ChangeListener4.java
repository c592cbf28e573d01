package norterex;

/**
 * Told that a watched source changed, or that its changes were taken over.
 */
public interface ChangeListener4 {
	void onChange();
}
