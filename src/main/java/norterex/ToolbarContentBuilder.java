/*
 * Callback that fills a ToolbarContainer with items when a toolbar is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ToolbarContentBuilder {
	void build( @NotNull ToolbarContainer buildTool );
}
