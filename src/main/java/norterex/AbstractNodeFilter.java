package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A context action on the node shown in a graph panel. It applies only while the panel is
 * enabled; subclasses narrow that down in {@link #acceptsNode}.
 */
public abstract class AbstractNodeFilter extends ContextAction {

	protected AbstractNodeFilter(@NotNull GraphPanelModel model) {
		super(model);
	}

	/** Whether the action applies to the panel's current state. */
	protected boolean acceptsNode(@NotNull GraphPanelModel model) {
		return model.getValue();
	}
}
