/*
 * Connection check that turns the remote into a ref name and detects the SVN repository layout at
 * its head using the stored client settings. It then reports that layout to the listener. A
 * GitException from detection is rethrown as a user-facing NorteRexException, and the listener is
 * then not called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ResolveRepositoryTask extends ConnectionCheckTask {
	private final ClientConfig settings;
	private final ResultListener2 listener;

	public ResolveRepositoryTask(@NotNull RemoteLocation remote, @NotNull ResultListener2 listener, @NotNull ClientConfig configService) {
		super(remote);
		this.listener = listener;
		this.settings = configService;
	}

	@Override
	protected void check(RemoteLocation remote, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
		try {
			// toRepository() throws GitException without declaring it; this lets the catch below compile
			if (false) {
				throw (GitException) null;
			}
			SvnRepositoryLayout detectedLayout = RepositoryUtils.toRepository(SvnLocation.ofHead(SvnOperations.toRefName(remote)), this.settings);
			this.listener.onRepositoryResolved(detectedLayout);
		} catch (GitException e) {
			throw ExceptionMapper.toUserError(e);
		}
	}
}
