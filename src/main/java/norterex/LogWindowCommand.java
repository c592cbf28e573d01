/*
 * Handles the log-window command, which takes no parameter lines, by asking the MainController on
 * the UI thread to show the log.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LogWindowCommand extends ParamsCommand {
	private final MainController host;

	public LogWindowCommand(MainController host) {
		// Zero parameter lines. OpenFrameCommand passes one here and reads it as params.get(0).
		super(0);
		this.host = host;
	}

	@Override
	@NotNull
	public String getName() {
		String name = "log-window";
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
			// showLog is called through UiThread.syncExec, so it runs on the UI thread.
			UiThread.syncExec(() -> host.showLog());
		}
	}
}
