/*
 * Handles the open-frame command, which takes one parameter line holding a URI, by passing that
 * URI to the ProjectSink to open.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OpenFrameCommand extends ParamsCommand {
	private final ProjectSink opener;

	public OpenFrameCommand(ProjectSink opener) {
		// One parameter line, which handleLines reads as params.get(0).
		super(1);
		this.opener = opener;
	}

	@Override
	@NotNull
	public String getName() {
		String name = "open-frame";
		if (name == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return name;
		}
	}

	@Override
	public final void handleLines(@NotNull List params) {
		if (params == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			// Unlike LogWindowCommand, this call is made on the calling thread and not through
			// UiThread.
			opener.openUri((String) params.get(0));
		}
	}
}
