/*
 * Passes a resolved layout to the wizard: a null result cancels the wizard; otherwise the nested
 * pair ((original, target), quickImpl) is unpacked and handed to SubmoduleWizard.apply.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResultHandler implements EdtResult {
    final BlockSplit result;
    final SubmoduleTaskFactory owner;

    ResultHandler(SubmoduleTaskFactory owner, BlockSplit result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        if (this.result == null) {
            this.owner.page.onCancel();
        } else {
            RepoLocation original = (RepoLocation)((BlockSplit)this.result.getFirst()).getFirst();
            RepoLocation target = (RepoLocation)((BlockSplit)this.result.getFirst()).getSecond();
            // Unboxing requires the second element to be a non-null Boolean.
            boolean onlyQuickImpl = (Boolean)this.result.getSecond();
            this.owner.page.apply(original, target, onlyQuickImpl);
        }

    }
}
