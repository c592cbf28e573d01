/*
 * Defines a UI action that asks the frame manager to exit the whole application instead of closing
 * one frame; create also sets the action's display name and tool tip.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class CloseFrameAction extends UiAction {
	public static final Accelerator RANGE = Accelerator.of(SWT.ALT, 'X');
	private final FrameManager frameManager;

	public static UiAction create(FrameManager frameManager, String name, String toolTip) {
		UiAction action = new CloseFrameAction(frameManager);
		action.setName(name);
		action.setToolTip(toolTip);
		return action;
	}

	public CloseFrameAction(@NotNull FrameManager frameManager) {
		this.frameManager = frameManager;
	}

	@Override
	protected void executeAction() {
		frameManager.requestExit();
	}
}
