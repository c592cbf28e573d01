/*
 * UI action that, each time it runs, asks the controller for a manual update check. It uses the
 * build info and dialog parent fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ManualUpdateAction extends UiAction {
    private final UpdateController controller;
    private final ProxyCredentials buildInfo;
    private final DialogParent parent;

    public ManualUpdateAction(@NotNull UpdateController controller, @NotNull ProxyCredentials buildInfo, @NotNull DialogParent parent) {
        this.controller = controller;
        this.buildInfo = buildInfo;
        this.parent = parent;
    }




    @Override
    protected void executeAction() {
        controller.checkManually(buildInfo, parent);
    }
}
