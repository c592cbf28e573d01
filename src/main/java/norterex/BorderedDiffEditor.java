/*
 * Diff editor variant that builds its header through the factory's border panel, so the header
 * comes out framed, while all other setup goes to the DiffEditor constructor.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class BorderedDiffEditor extends DiffEditor {
    final MergeFactory owner;

    BorderedDiffEditor(MergeFactory owner, String name, Composite parent, ChangeColors colors, BackgroundProvider backgroundProvider, NodeResolver2 resolver, ThemeColors2 themeColors) {
        super(name, parent, colors, backgroundProvider, resolver, themeColors);
        this.owner = owner;
    }

    @Override
    protected Control createHeader(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Returns whatever control the border panel creates inside the given parent.
        return owner.borderPanel.createFramed(parent);
    }
}
