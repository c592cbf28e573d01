package com.miratra.q.swt;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's macOS bridge: it hands the URLs that the system opens with the application
 * (its URL schemes) to the application. SWT raises such URLs only on macOS, so elsewhere this
 * registers a listener that never fires; callers check the platform first.
 */
public final class QOsxSwtExt {

	private QOsxSwtExt() {
	}

	/**
	 * Registers the handler for URLs opened with the application and dispatches the events that
	 * are pending. SWT holds back the URL that launched the application until a listener exists;
	 * that first URL is returned instead of handed to the handler, which receives all later ones.
	 *
	 * @return the URL the application was launched with, or null
	 */
	@Nullable
	public static String register(@NotNull Consumer<String> handler, @NotNull Display display) {
		final String[] launchUrl = new String[1];
		final boolean[] starting = {true};
		display.addListener(SWT.OpenUrl, event -> {
			if (starting[0] && launchUrl[0] == null) {
				launchUrl[0] = event.text;
			} else {
				handler.accept(event.text);
			}
		});
		while (display.readAndDispatch()) {
			// dispatches the pending events, among them the launch URL
		}
		starting[0] = false;
		return launchUrl[0];
	}
}
