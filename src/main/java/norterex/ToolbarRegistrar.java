/*
 * Builds the selected table's menu from the owner's addToolbarButtons, so subclass overrides show
 * up there.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolbarRegistrar extends AbstractMenuHandler
{
    final DualTableChooser owner;
    ToolbarRegistrar(DualTableChooser owner) { this.owner = owner; }

    @Override
    protected void buildMenu(@NotNull MenuBuilder builder)
    {
        owner.addToolbarButtons(builder);
    }
}
