/*
 * A LabeledRef that also carries a WtScope, passing commit id and optional label to the
 * superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefCommit extends LabeledRef {

    final WtScope ref;

    public RefCommit(@NotNull TextSource2 commitId, @Nullable NodeKey label, @NotNull WtScope ref) {
        super(commitId, label);
        this.ref = ref;
    }
}
