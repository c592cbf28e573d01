package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the refs of one repository to a remote without asking anything, such as the push of a
 * tag right after it was created.
 */
public final class RefPushOperation {

	private final RemoteEntry2 remote;
	private final PushRefMapping refs;
	private final boolean force;

	public RefPushOperation(@NotNull RemoteEntry2 remote, @NotNull PushRefMapping refs, boolean force) {
		this.remote = remote;
		this.refs = refs;
		this.force = force;
	}

	public void run(@NotNull ClientEnvironment env, @NotNull OutputLineSink output, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		final RemoteInfo remoteInfo = RemoteInfo.fromHandle(env.getGitRepo(), env.getCredentialsProvider());
		final List<CgRefSpec> specs = refs.resolveSpecs(remoteInfo);
		// Hook verification is left to Git's configuration.
		final PushResult result = env.getGitPushCommand().push(remote.getSettings(), specs, force, false, false, null, output.getOutputMode(), progress);
		PushHelper.reportResult(result, output, true);
	}
}
