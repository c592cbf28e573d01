/*
 * Callback given a DeltaEditor and phase string for eight kinds of event, and asked through
 * shouldProceed whether to continue; NO_OP ignores events and continues.
 */
package norterex;

public interface UiNotifier {
	UiNotifier NO_OP = new NoOpUiNotifier();

	void onStart(DeltaEditor edit, String phase);

	void onFinish(DeltaEditor edit, String phase);

	void onWarning(DeltaEditor edit, String phase);

	void onError(DeltaEditor edit, String phase);

	void onProgress(DeltaEditor edit, String phase);

	void onUpdate(DeltaEditor edit, String phase);

	void onSkip(DeltaEditor edit, String phase);

	void onDone(DeltaEditor edit, String phase);

	boolean shouldProceed(DeltaEditor edit);
}
