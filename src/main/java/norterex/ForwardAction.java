/*
 * UI action that moves the shared HistoryNavigator one entry forward, enabled only while its
 * forward stack holds an entry.
 */
package norterex;

class ForwardAction
extends UiAction {
    final HistoryNavigator navigator;

    ForwardAction(HistoryNavigator navigator, String name) {
        super(name);
        this.navigator = navigator;
    }

    @Override
    protected boolean canEnable() {
        return this.navigator.forwardStack.size() >= 1;
    }

    @Override
    protected void executeAction() {
        this.navigator.goForward();
    }
}
