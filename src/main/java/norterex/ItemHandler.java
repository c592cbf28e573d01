/*
 * Declares callbacks that ask whether a notification is ready or selected, and that react to its
 * selection and to its removal.
 */
package norterex;

public interface ItemHandler {
	public boolean isReady (final @org.jetbrains.annotations.NotNull Notification item);

	public void onSelect (final @org.jetbrains.annotations.NotNull Notification item);

	public boolean isSelected (final @org.jetbrains.annotations.NotNull Notification item);

	public void onRemove (final @org.jetbrains.annotations.NotNull Notification item);
}
