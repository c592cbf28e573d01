/*
 * Applicability filter for a push action that delegates the decision on a set of branches to its
 * owning JiraPushAction.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PushBranchFilter extends OperationApplicability {
    final JiraPushAction owner;

    PushBranchFilter(final JiraPushAction owner, final Set set, final ViewActionContext ct2, final RepositoryContext rc) {
        super(set, ct2, rc);
        this.owner = owner;
    }

    @Override
    protected boolean isApplicable(@NotNull final Set branches) {
        if (branches == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        return this.owner.resolveSelection(branches);
    }
}
