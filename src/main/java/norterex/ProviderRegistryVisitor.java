/*
 * Bitbucket operation that deletes one review comment through the API when executed. It also keeps
 * a BitbucketOperationFactory in a package-visible field, which execute does not use.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProviderRegistryVisitor extends BitbucketOperation {

	final ReviewComment2 registry;
	final BitbucketOperationFactory source;

	ProviderRegistryVisitor(BitbucketOperationFactory source, ServiceContext context, ReviewComment2 registry) {
		super(context);

		this.source = source;
		this.registry = registry;
	}

	@Override
	protected void execute(@NotNull RepositoryRoot repository, @NotNull BitbucketRepositoryClient api, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel, @NotNull DialogParent dialog) {
		// Only the stored comment is sent; the repository, environment and other arguments are not
		// used.
		api.deleteComment(registry);
	}
}
