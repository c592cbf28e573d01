/*
 * Matcher over changed-file rows. It takes each row's text from the name of its primary path and
 * gets its matcher factory from the controller's history view, reached through the pane.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NameSortKey extends DefaultMatcher {
    final ChangedFilesPane owner;

    NameSortKey(ChangedFilesPane owner, boolean reversed) {
        super(reversed);
        this.owner = owner;
    }

    @Override
    @NotNull
    protected MatcherFactory getFactory() {
        // Walks from pane to controller to historyView, and fails with IllegalStateException if
        // the view supplies no factory.
        MatcherFactory factory = this.owner.owner.historyView.getSource();
        if (factory == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return factory;
        }
    }

    public String getRevisionName(@NotNull SelectionContext selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return selection.getRevision().getName();
        }
    }

    @Override
    public String extractText(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Rows are cast to SelectionContext, so any other row type fails with
            // ClassCastException.
            return this.getRevisionName((SelectionContext) o);
        }
    }
}
