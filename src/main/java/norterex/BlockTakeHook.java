package norterex;

/**
 * Hook run around taking a block; an implementation decides whether and when the action runs.
 */
public interface BlockTakeHook {
	/**
	 * Default runs the action at once and ignores the direction.
	 */
	public static final BlockTakeHook DUMMY = (toRight, action) -> action.run();

	/**
	 * Executes the given action.
	 *
	 * @param toRight
	 *            {@code true} if the action will move new contents toward right.
	 */
	void beforeTakeBlock(boolean toRight, Runnable action);
}
