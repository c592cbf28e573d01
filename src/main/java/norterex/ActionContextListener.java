package norterex;

/**
 * Notified when the context of an action has changed.
 */
public interface ActionContextListener {
	/**
	 * Called on the SWT thread by ActionContext.getDetails.
	 */
	void contextChanged();
}
