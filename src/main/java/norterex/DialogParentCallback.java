/*
 * Command callback that only hands out the dialog parent it was built with. Its completion hook
 * ignores both the repository and the selection it receives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DialogParentCallback implements CommandCallback3 {
    private final DialogParent dialogParent;

    public DialogParentCallback(DialogParent context) {
        this.dialogParent = context;
    }

    @Override
    public void onFinished(@NotNull RepositoryRoot repo, @Nullable TextSource2 selection) {
    }

    @Override
    public DialogParent getContext() {
        return this.dialogParent;
    }
}
