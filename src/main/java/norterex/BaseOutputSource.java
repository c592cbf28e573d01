/*
 * Holds the settings an OutputSource reports for a command (name, success message, result handler,
 * cancel flag, dialog choice and follow-up action). It also filters stdout lines before they reach
 * an OutputGroup. The setters return this, so a source is usually configured in one chained
 * expression after construction.
 */
package norterex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class BaseOutputSource implements OutputSource {
	private final String name;
	/**
	 * Line prefixes whose lines onOutput drops; fixed at construction, and duplicate prefixes
	 * collapse in the set.
	 */
	private final Set quietPrefixes;
	private String successMessage;
	private OutputPatterns resultHandler;
	private boolean cancellable;
	private boolean showSuccessDialog;
	private DialogParent followUpAction;

	public BaseOutputSource(String name, String... quiet) {
		this.name = name;
		quietPrefixes = new HashSet(Arrays.asList(quiet));
		// Default until setSuccessMessage replaces it; for example, the name "Push" gives "Push
		// succeeded.".
		successMessage = name + " succeeded.";
	}

	/**
	 * Checks the line against every quiet prefix and returns on the first match, so a suppressed
	 * line never reaches the group; any other line is added as a non-error line.
	 */
	public void onOutput(OutputGroup output, String text) {
		Iterator iterator = quietPrefixes.iterator();
		while (iterator.hasNext()) {
			String quiet = (String) iterator.next();
			if (text.startsWith(quiet)) {
				return;
			}
		}
		output.addLine(text, false);
	}

	public String getName() {
		return name;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public boolean isShowSuccessDialog() {
		return showSuccessDialog;
	}

	@Nullable
	public OutputPatterns getResultHandler() {
		return resultHandler;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	@Nullable
	public DialogParent getFollowUpAction() {
		return followUpAction;
	}

	public BaseOutputSource setSuccessMessage(@Nullable String message) {
		successMessage = message;
		return this;
	}

	/**
	 * With true, a successful command that printed output reports its success in a dialog showing
	 * that output.
	 */
	public BaseOutputSource setShowSuccessDialog(boolean showSuccessDialog) {
		this.showSuccessDialog = showSuccessDialog;
		return this;
	}

	public BaseOutputSource setResultHandler(@Nullable OutputPatterns handler) {
		resultHandler = handler;
		return this;
	}

	public BaseOutputSource setCancellable(boolean suppressed) {
		cancellable = suppressed;
		return this;
	}

	public BaseOutputSource setFollowUpAction(DialogParent followUpAction) {
		this.followUpAction = followUpAction;
		return this;
	}
}
