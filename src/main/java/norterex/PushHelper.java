package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared steps around a push: passing the push's result on to the output.
 */
public class PushHelper {

	private PushHelper() {
	}

	/**
	 * The verify flag of a push (true: --verify, false: --no-verify). Nothing in this build decides
	 * it, so the answer is null: Git runs or skips the pre-push hook as its own config says.
	 */
	@Nullable
	public static Boolean getVerifyFlag(@NotNull ClientEnvironment env, @NotNull DialogParent parent) {
		return null;
	}

	/**
	 * Writes the push's messages to the output; with {@code failOnRejected}, refs the remote
	 * rejected make the push fail.
	 */
	public static void reportResult(@NotNull PushResult result, @NotNull OutputLineSink output, boolean failOnRejected) throws NorteRexException {
		for (Object message : result.getMessages()) {
			output.appendOutput((String) message);
		}
		if (failOnRejected && !result.getRefNames().isEmpty()) {
			throw new CommandException("Push failed.", result.getSummary());
		}
	}
}
