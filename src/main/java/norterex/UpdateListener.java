package norterex;

/**
 * Told after a panel updated its content.
 */
public interface UpdateListener {

	void onUpdate();
}
