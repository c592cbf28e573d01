package norterex;

/**
 * A scrollable view onto a longer content: whether it shows, where it is scrolled to, and the
 * range it can scroll over.
 */
public interface Viewport {

	boolean isVisible();

	/**
	 * @return the current scroll position
	 */
	int getPosition();

	/**
	 * Scrolls to the given position.
	 */
	void scrollBy(int amount);

	/**
	 * Sets the scroll position, the visible amount and the scrollable range at once.
	 */
	void updateRange(int newPosition, int amount, int newMaximum, int newMinimum);
}
