/*
 * Two-button dialog asking whether to tag the owner's base commit, built from the owner's
 * package-visible baseCommit and dialogParent. GitRebaseTask reads the chosen answer through
 * getOption.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseTagPrompt extends DialogTask {

    final GitRebaseTask owner;

    RebaseTagPrompt(GitRebaseTask owner) {
        this.owner = owner;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        return new TwoButtonDialog(RebaseTexts.rebaseName(),
                "Should commit " + ShortSha.shortenSource(this.owner.baseCommit) + " be tagged?", "After the rebase, the remaining commit won't be reachable anymore.", "Add Tag", "Skip Tag", true, false, this.owner.dialogParent);
    }
}
