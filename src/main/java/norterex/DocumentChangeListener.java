package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to listen to document changes.
 */
public interface DocumentChangeListener
{
	/**
	 * Method that's called before the change is done.
	 *
	 * @param event The change event with all information about the change.
	 */
	void beforeChange(@NotNull ChangeEvent event);

	/**
	 * Method that's called after the change was done.
	 *
	 * @param event The change event with all information about the change.
	 */
	void afterChange(@NotNull ChangeEvent event);
}
