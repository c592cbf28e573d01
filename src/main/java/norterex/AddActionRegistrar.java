/*
 * Adds the owning chooser's add action to a menu as a non-default entry whenever the menu is
 * built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AddActionRegistrar extends AbstractMenuHandler
{
    final DualTableChooser owner;

    AddActionRegistrar(DualTableChooser owner) { this.owner = owner; }

    @Override
    protected void buildMenu(@NotNull MenuBuilder builder)
    {
        builder.addNonDefault(owner.addAction);
    }
}
