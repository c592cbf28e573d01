/*
 * Builds the chooser's row context menu in a fixed order: copy message, copy ID, the builder's
 * refreshDirty call, then refresh. The action instances come from LogChooserSupport.createControl.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChooserMenuBuilder extends AbstractMenuHandler {
    final UiAction copyAction;
    final UiAction idAction;
    final UiAction refreshAction;
    final LogChooserSupport owner;

    ChooserMenuBuilder(LogChooserSupport owner, UiAction copyMessageAction2, UiAction copyIdAction, UiAction refreshAction4) {
        super();
        this.owner = owner;
        this.copyAction = copyMessageAction2;
        this.idAction = copyIdAction;
        this.refreshAction = refreshAction4;
    }

    @Override
    protected void buildMenu(@NotNull MenuBuilder builder) {
        builder.addNonDefault(copyAction);
        builder.addNonDefault(idAction);
        builder.refreshDirty();
        builder.addNonDefault(refreshAction);
    }
}
