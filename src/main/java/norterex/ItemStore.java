/*
 * Declares hooks that take a notification with the current time (tick, due check) or without it
 * (start, activity check). DEFAULT holds one shared NoOpNotificationFilter instance.
 */
package norterex;

public interface ItemStore {
	public void onTick (final @org.jetbrains.annotations.NotNull Notification item, long now);

	public boolean isDue (final @org.jetbrains.annotations.NotNull Notification item, long now);

	public void onStart (final @org.jetbrains.annotations.NotNull Notification item);

	public boolean isActive (final @org.jetbrains.annotations.NotNull Notification item);


	public static final ItemStore DEFAULT = new NoOpNotificationFilter();
}
