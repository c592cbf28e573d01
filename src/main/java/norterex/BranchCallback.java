package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a branch or repository action needs to reach its repository: the task context, the parent
 * for its dialogs, the client configuration for running git and the cache of files it reads.
 */
public interface BranchCallback {

	@NotNull
	TaskContext getTaskContext();

	/** The parent for dialogs and prompts the action raises. */
	@NotNull
	DialogParent getDialogParent();

	/**
	 * The client configuration for the next command.
	 *
	 * @param reload whether to build it afresh rather than reuse the last one
	 */
	@NotNull
	ClientConfig getClientConfig(boolean reload);

	@NotNull
	SvnCloneManager getSvnCloneManager();
}
