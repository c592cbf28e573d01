/*
 * Binds a remote to the hosting provider found for it, plus an untyped payload, all in final
 * fields; BitbucketConfigBase.findProvider returns the provider of the first entry whose remote
 * has the same name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BitbucketConfigEntry {

	private final RemoteRef remote;
	private final RepositoryIdentity provider;
	private final Object payload;

	public BitbucketConfigEntry(@NotNull RemoteRef remote, @NotNull RepositoryIdentity provider, @NotNull Object payload) {
		this.remote = remote;
		this.provider = provider;
		this.payload = payload;
	}

	@NotNull
	public RemoteRef getRemote() {
		return remote;
	}

	@NotNull
	public RepositoryIdentity getProvider() {
		return provider;
	}

	@NotNull
	public Object getPayload() {
		return payload;
	}
}
