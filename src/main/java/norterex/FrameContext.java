/*
 * Groups the frame manager and refresh registry passed to frames; only the frame manager is
 * exposed through a getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FrameContext {

	// ========
	// = Data =
	// ========

	private final FrameManager frameManager;
	private final RefreshRegistry registry;

	public FrameManager getFrameManager() {
		return frameManager;
	}

	// =================
	// = Construciton  =
	// =================

	public FrameContext(
			@NotNull FrameManager frameManager,
			@NotNull RefreshRegistry registry) {
		this.frameManager = frameManager;
		this.registry = registry;
	}
}
