/*
 * Immutable Bitbucket connection settings built through create from an optional auth token and a
 * clone URL protocol. The base URL is fixed in the constructor, and the API URL is derived from
 * it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketConfig {
	public static BitbucketConfig create(@Nullable final String authToken, final Protocol cloneUrlProtocol) {
		return new BitbucketConfig(authToken, cloneUrlProtocol);
	}

	private BitbucketConfig(@Nullable final String authToken, @NotNull final Protocol cloneUrlProtocol) {
		this.baseUrl = RemoteLocation.parse("https://bitbucket.org");
		this.authToken = authToken;
		this.credentials = cloneUrlProtocol;
	}

	@NotNull
	public RemoteLocation getBaseUrl() {
		return baseUrl;
	}

	@NotNull
	public RemoteLocation getApiUrl() {
		// Builds a new location on each call by appending the api segment to the base URL.
		return RemoteLocation.withPath(baseUrl, UnixPath.fromString("api"));
	}

	@Nullable
	public String getAuthToken() {
		return this.authToken;
	}

	@NotNull
	public Protocol getCredentials() {
		return this.credentials;
	}

	private final RemoteLocation baseUrl;
	/**
	 * Null when create was given no token, as getAuthToken's nullable return allows.
	 */
	private final String authToken;
	private final Protocol credentials;
}
