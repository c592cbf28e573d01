package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command for the <i>Add Tag</i> operation.
 *
 */
final class AddTagOperation extends SingleRepositoryTask {

	private final String tagName;
	private final Pathed target;
	private final boolean overwrite;
	private final String message;
	private final RemoteEntry2 remoteRef;
	private final boolean sign;

	/**
	 * Create a new command for the <i>Add Tag</i> operation.
	 *
	 * @param repository the affected repository
	 * @param tagName       the new tag name
	 * @param target        the object to tag or {@code NULL}
	 * @param overwrite     whether an existing tag with the same name may be overwritten if it exists
	 * @param message       for the tag or {@code NULL} for non annotated
	 * @param load          the remote to push the tag to or {@code NULL} for no push
	 * @param sign          whether to sign the tag
	 */
	public AddTagOperation(@NotNull RepositoryRoot repository, @NotNull String tagName, @Nullable Pathed target, boolean overwrite, @Nullable String message, @Nullable RemoteEntry2 load, boolean sign) {
		super(repository);

		this.tagName = tagName;
		this.target = target;
		this.overwrite = overwrite;
		this.message = message;
		this.remoteRef = load;
		this.sign = sign;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return always {@code NULL}
	 */
	@Nullable
	@Override
	protected EdtResult executeOn(@NotNull Changeset event, @NotNull final ClientEnvironment environment, @NotNull OutputLineSink context, @NotNull PathChangeListener handler, @NotNull ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken) throws NorteRexException {

		Log.info("Add Tag " + this.tagName + " (overwriteExistingTag=" + this.overwrite + ", sign=" + this.sign + ", message='" + this.message + "')");

		CommandListener options = context.getOutputMode();
		// A null message creates a lightweight tag; a null target is passed on as is.
		environment.getTagCreateCommand().create(this.tagName, this.target, this.overwrite, this.sign, this.message, options);

		// With no remote the tag stays local only and no change event is sent.
		if (this.remoteRef == null) {
			return null;
		}

		// Push the created tag
		PushCollector bob = new PushCollector();
		bob.add(BranchName.tag(this.tagName));
		// The push runs without progress output and is not forced.
		new RefPushOperation(this.remoteRef, bob.build(false), false).run(environment, context, ProgressMonitor.NO_OP, cancelToken);

		// Sent only after a push, so listeners can reload remote state.
		handler.notifyChanged(event, DepthLevel.EMPTY, false);
		return null;
	}
}
