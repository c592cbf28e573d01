package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the action that runs a configured external tool in the context of a view.
 */
public interface ToolActionFactory3 {

	@NotNull
	ContextAction createToolAction(@NotNull EditorSetting setting);
}
