/*
 * UiNotifier that ignores all eight phase notifications and answers true from shouldProceed for
 * any editor; UiNotifier.NO_OP holds a shared instance.
 */
package norterex;

final class NoOpUiNotifier implements UiNotifier {
	@Override
	public void onStart(DeltaEditor edit, String phase) {
	}

	@Override
	public void onFinish(DeltaEditor edit, String phase) {
	}

	@Override
	public void onWarning(DeltaEditor edit, String phase) {
	}

	@Override
	public void onError(DeltaEditor edit, String phase) {
	}

	@Override
	public void onProgress(DeltaEditor edit, String phase) {
	}

	@Override
	public void onUpdate(DeltaEditor edit, String phase) {
	}

	@Override
	public void onDone(DeltaEditor edit, String phase) {
	}

	@Override
	public void onSkip(DeltaEditor edit, String phase) {
	}

	@Override
	public boolean shouldProceed(DeltaEditor edit) {
		// Answering true means this notifier never asks for work to stop.
		return true;
	}
}
