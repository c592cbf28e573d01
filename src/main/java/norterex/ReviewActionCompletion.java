/*
 * On the UI thread, applies the verification task's Git executable, system-Git flag and Hg
 * executable, together with the given Mercurial config, to the task's dialog. It then runs the
 * task's follow-up runnable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReviewActionCompletion implements EdtResult {
    final GitVerificationTask owner;
    final MercurialConfig config;

    ReviewActionCompletion(GitVerificationTask owner, MercurialConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void runInEdt(@NotNull DialogParent progress) {
        this.owner.dialog.applySettings(this.owner.gitExecutable, this.owner.systemGitEnabled, this.owner.hgExecutable, this.config);
        this.owner.runnable.run();
    }
}
