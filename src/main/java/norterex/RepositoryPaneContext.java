/*
 * Gives the toggle base class the pane's toolbar model and toolbar factory. Each getter throws
 * IllegalStateException when its value is null, so the toggle only works once createButtonBar has
 * set pane.window and the panel has a host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryPaneContext
        extends ToggleAction4 {

    final RepositoryPane pane;

    RepositoryPaneContext(RepositoryPane pane) {
        this.pane = pane;
    }

    @NotNull
    @Override
    protected ToolBarStructure getToggleModel() {
        ToolBarStructure host = pane.getPanel().getHost();
        if (host == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return host;
    }

    @NotNull
    @Override
    protected ToolbarFactory getControlHolder() {
        ToolbarFactory window = pane.window;
        if (window == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return window;
    }
}
