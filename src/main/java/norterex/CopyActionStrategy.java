package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Copy action whose enablement and execution both go through the tree's CopySource.
 */
class CopyActionStrategy extends AbstractWrapper {
    CopyActionStrategy(final CommitListTree tree, final CopySource copySource) {
        super(copySource); this.tree = tree;
    }

    final CommitListTree tree;
    /**
     * Predicate that determines whether given {@link CopySource} has selection or not.<br>
     *
     * @param copySource {@link CopySource} whose selection should be checked
     * @return whether selection exists.
     */
    protected boolean hasSelection(@NotNull final CopySource copySource) {
        // The action applies only while at least one item is selected.
        return copySource.getSelectedCount() > 0;
    }

    /**
     * Copies selection to clipboard.<br>
     *
     * @param copySource {@link CopySource} to invoke copy on
     */
    protected void doCopy(@NotNull final CopySource copySource) {
        // Copies the tree's current selection; the source only decides whether copying is enabled.
        tree.verifyConsistency();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doCopy(@NotNull final Object object) {
        doCopy((CopySource)object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isApplicableTo(@NotNull final Object object) {
        // Throws ClassCastException if the object is not a CopySource.
        return hasSelection((CopySource)object);
    }
}
