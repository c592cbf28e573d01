/*
 * Declares what callers can do with a tray entry: register a click task and set its tooltip.
 */
package norterex;

public interface SystemTray {
	public void onClick (final @org.jetbrains.annotations.NotNull Runnable runnable);

	public void setToolTip (String tooltip);
}
