package norterex;

import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Plain stand-in for sending a survey form to the vendor's feedback server: the request and reply
 * formats of that server are not in the source, so nothing is sent and the callback gets an error
 * saying so.
 */
final class SurveySubmitTask implements UpdateRequest {

	/**
	 * Gets the error of the submission, null on success, and answers what to run in the UI thread.
	 */
	interface Callback {
		@Nullable
		EdtResult onDone(@Nullable Exception error);
	}

	private final SurveyConfig survey;
	private final Callback callback;

	SurveySubmitTask(@NotNull SurveyConfig survey, @NotNull Map options, @NotNull String comment, @NotNull Callback callback, @NotNull SurveyContext context, @NotNull DialogParent parent) {
		this.survey = survey;
		this.callback = callback;
	}

	@Override
	@Nullable
	public EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) {
		return callback.onDone(new IOException("The feedback server's format is not known to this build: " + survey.getFeedbackUrl().getHost()));
	}
}
