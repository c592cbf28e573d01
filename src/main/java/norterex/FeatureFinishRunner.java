/*
 * Opens the finish-feature dialog on the UI thread. It prepares an optional default commit text
 * and checks whether the configured branches exist in the current repository state. It passes a
 * rebase flag taken from the merge mode, so the dialog starts in rebase mode only for
 * MergeType.REBASE. Confirming the dialog hands control to FeatureFinishCallback, which reads the
 * feature config and repository back from this runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FeatureFinishRunner implements EdtResult {
    final GitFlowConfig featureRef;
    final String name;
    final MergeType finishMode;
    final SessionFactory2 owner;

    FeatureFinishRunner(SessionFactory2 factory, GitFlowConfig ref, String branchName, MergeType mode) {
        owner = factory;
        featureRef = ref;
        name = branchName;
        finishMode = mode;
    }

    @Override
    public void runInEdt(@NotNull DialogParent r) {
        // The default commit text is built only when ProviderChecker.canUseLocal() is true;
        // otherwise the dialog receives null.
        TextOption text = ProviderChecker.canUseLocal() ? CommitSupport.createDefaultCommitNode(null, owner.repository, owner.factory.gitFlow, null, null, r) : null;
        boolean branchesExist = GitFlowConfig.hasBranches(featureRef, owner.repository.getState());
        FinishFeatureDialog dialog = new FinishFeatureDialog(
                owner.firstLoader,
                owner.factory.messageHolder,
                branchesExist,
                this.name,
                finishMode == MergeType.REBASE,
                owner.path,
                this.featureRef,
                text,
                owner.factory.executor.getSettings(),
                owner.factory.settings,
                r);
        FeatureFinishCallback callback = new FeatureFinishCallback(this, dialog);
        dialog.show(callback);
    }
}
