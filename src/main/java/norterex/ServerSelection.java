/*
 * A selectable table row exposing its server location and display label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ServerSelection {
	@NotNull
	RemoteLocation getServer();

	@NotNull
	String getLabel();
}
