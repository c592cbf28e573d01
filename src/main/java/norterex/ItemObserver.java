/*
 * Declares callbacks for a notification's creation and for each progress update, given as an int.
 */
package norterex;

public interface ItemObserver {
	public void onCreate (final @org.jetbrains.annotations.NotNull Notification value);

	public void onProgress (final @org.jetbrains.annotations.NotNull Notification value, int progress);
}
