/*
 * One action class in two variants, squash and fixup, chosen by the static factories through the
 * squash flag. Both variants are applicable only when the outgoing model has entries. Both copy
 * the outgoing commits' text to the clipboard, and the flag tells CommitTextUtil which form to
 * produce.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RewriteCommitOperation extends MercurialActionBase {
	private final boolean squash;

	public static UiAction ofSquash(@NotNull HgRepositorySelection selection, @NotNull MercurialViewContext fileManager) {
		return new RewriteCommitOperation(selection, true, fileManager);
	}

	public static UiAction ofFixup(@NotNull HgRepositorySelection selection, @NotNull MercurialViewContext fileManager) {
		return new RewriteCommitOperation(selection, false, fileManager);
	}

	private RewriteCommitOperation(@NotNull HgRepositorySelection selection, boolean squash, @NotNull MercurialViewContext fileManager) {
		super(selection, fileManager);
		this.squash = squash;
		// Runs only after squash is assigned, so the flag is set before the action is registered.
		register();
	}

	protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
		CommitList commit = selection.getOutgoingModel();
		return CommitTextUtil.hasEntries(commit);
	}

	protected void performOn(@NotNull HgRepositorySelection selection) {
		CommitList commit = selection.getOutgoingModel();
		// The only place squash is read; it is the only difference between the two variants.
		CommitTextUtil.copyToClipboard(commit, squash, context.getDisplay());
	}
}
