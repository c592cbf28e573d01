/*
 * Asks the authenticator's OTP lookup until it gives a non-null answer, then returns that same
 * answer for every later call, whatever key is passed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CachedTokenLookup implements OtpProvider {
	final GitHubAuthenticator authenticator;

	CachedTokenLookup(GitHubAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	private String cachedToken;

	@Nullable
	@Override
	public String getOtp(@NotNull String targetKey) {
		if (cachedToken == null) {
			cachedToken = authenticator.tokenLookup.getOtp(targetKey);
		}

		return cachedToken;
	}
}
