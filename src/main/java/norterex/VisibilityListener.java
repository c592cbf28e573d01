package norterex;

/**
 * Visibility events listener.
 */
public interface VisibilityListener {
	/**
	 * Visibility state change.
	 *
	 * @param visible
	 *            display or dismiss content
	 */
	void setVisible(boolean visible);
}
