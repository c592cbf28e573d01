/*
 * Asks the user, in a two-option dialog with the given title, whether an existing tag should be
 * overwritten, and turns the answer into a three-state Boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OverwriteTagPrompt implements TagOverwritePolicy {

	private final String title;
	private final DialogParent parentShell;


	/**
	 * title may be null; only the parent is checked, reported as index 1.
	 */
	public OverwriteTagPrompt(String title, @NotNull DialogParent toplevelShell) {

		if (toplevelShell == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		this.title = title;
		this.parentShell = toplevelShell;
	}


	@Override
	@Nullable
	public Boolean shallOverwriteTag(@NotNull BranchName tagName) {

		if (tagName == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		// The tag's title, rather than the BranchName itself, appears in both message lines.
		String tagTitle = tagName.getTitle();
		int relation = Dialogs.showOptions(title,
				"Do you want to overwrite tag '" + tagTitle + "'?",
				"The tag '" + tagTitle + "' already exists. You may either overwrite the tag or skip tagging and leave the tag as is.",
				"Overwrite", "Skip", true, false, parentShell);
		
		// showOptions returning 8 gives TRUE, returning 4 gives FALSE, and any other value gives
		// null, so callers must handle null as a third outcome.
		return relation == 8 ? Boolean.TRUE : relation == 4 ? Boolean.FALSE : null;
	}
}
