/*
 * UpdateCheckListener whose overridden callbacks are all empty. Info, messages, items, features,
 * errors and completion are received and ignored.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class NoOpUpdateListener implements UpdateCheckListener {
	final UpdateController controller;

	NoOpUpdateListener(UpdateController controller) {
		this.controller = controller;
	}




	@Override
	public void onUpdateInfo(@NotNull UpdateInfo info) {
	}




	@Override
	public void onMessage(@NotNull UpdateMessage message) {
	}




	@Override
	public void onUpdateItem(@NotNull UpdateDetails item) {
	}




	@Override
	public void onFeature(@NotNull SurveyConfig config) {
	}




	/**
	 * I/O errors are dropped here as well; nothing is logged or rethrown.
	 */
	@Override
	public void onError(@NotNull String operation, @NotNull IOException error) {
	}




	@Override
	public void onComplete() {
	}
}
