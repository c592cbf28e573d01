package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where the output of a command comes from; it names the group and filters the plain lines.
 */
public interface OutputSource {
	String getName();

	void onOutput(OutputGroup output, String text);

	@Nullable
	String getSuccessMessage();

	/**
	 * Whether success is reported in a dialog that shows the output, instead of a short popup.
	 */
	boolean isShowSuccessDialog();

	@Nullable
	OutputPatterns getResultHandler();

	boolean isCancellable();

	@Nullable
	DialogParent getFollowUpAction();
}
