/*
 * Forwards each editor change to the merge page so that it recomputes whether the commit message
 * can be edited.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditorChangeForwarder implements EditorListener {
	final PullRequestMergePage owner;

	EditorChangeForwarder(PullRequestMergePage owner) {
		this.owner = owner;
	}

	@Override
	public void editorChanged(@NotNull CheckableEditor checkableEditor) {
		owner.updateCommitMessageEnabled();
	}
}
