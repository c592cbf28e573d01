/*
 * SquashCommand subclass that turns a tip and base pair into a SquashCommitsAction command.
 * startSquash casts both commits and goes to createMerge. createMerge builds the command from the
 * tip's repository, both commit refs, the message, the callback, the author handle and the stored
 * provider and dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SquashCommitsHelper extends SquashCommand {

	/**
	 * These package-visible fields are set once in the constructor.
	 */
	final StashSettingsProvider	repository;
	final DialogParent			dialogParent;
	final SquashCommitsAction2	owner;


	SquashCommitsHelper(final SquashCommitsAction2 owner,
						final CommandContext2 context,
						final CommandCallback3 finishedListener,
						final CommitMessageEditorLauncher originalAuthor,
						final WindowStateProvider dialogContext,
						final DateFormatSource dateFormatSource,
						final boolean includeAuthor,
						final StashSettingsProvider repository,
						final DialogParent result) {
		// The launcher, window state provider, date format source and includeAuthor flag go only
		// to the superclass. This class keeps just the owner, the provider and the dialog parent.
		super(context, finishedListener, originalAuthor, dialogContext, dateFormatSource, includeAuthor);
		this.owner = owner;
		this.repository = repository;
		this.dialogParent = result;
	}


	protected CommandSource createMerge(@NotNull final EditableCommitRow tip,
											 @NotNull final EditableCommitRow base,
											 @NotNull final String message,
											 @Nullable final CommitInfo4 originalAuthor,
											 @NotNull final CommandCallback3 finishedListener) {
		// The author is kept only when the original is a EditableCommitRow; any other type gives a null
		// author.
		PersonInfo author = originalAuthor instanceof EditableCommitRow ? ((EditableCommitRow)originalAuthor).getHandle() : null;
		// The repository comes from the tip alone, while the base contributes only its commit ref.
		return new SquashCommitsAction(tip.getRepository(), tip.getCommitRef(), base.getCommitRef(), message,
									   finishedListener, author, repository, dialogParent);
	}


	@Override
	protected CommandSource startSquash(@NotNull final CommitInfo4 tip, @NotNull final CommitInfo4 base,
											 @NotNull final String message, @Nullable final CommitInfo4 originalAuthor,
											 @NotNull final CommandCallback3 finishedListener) {
		// Both casts assume the caller passes EditableCommitRow commits; any other type throws
		// ClassCastException.
		return createMerge((EditableCommitRow)tip, (EditableCommitRow)base, message, originalAuthor, finishedListener);
	}
}
