package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback invoked with an output sink and a cancel token.
 */
public interface PullRequestCallback {

	/**
	 * @param output output sink
	 * @param token cancels the operation
	 */
	void onCallback(@NotNull TextSink output, @NotNull CancelToken token);
}
