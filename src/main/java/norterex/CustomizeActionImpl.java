/*
 * Concrete customize action whose customization step refreshes everything in the RefreshRegistry
 * given as its last constructor argument, while the other collaborators go to the base class.
 */
package norterex;

final class CustomizeActionImpl extends CustomizeActionBase {
	final RefreshRegistry customizeAction;

	CustomizeActionImpl(KeyStrokeSynchronizer context, MenuBuilder2 settings, ActionRegistry2 resources,
			WindowStateProvider theme, DialogParent owner, RefreshRegistry customizeAction) {
		super(context, settings, resources, theme, owner);
		this.customizeAction = customizeAction;
	}

	@Override
	protected void performCustomize(){
		this.customizeAction.refreshAll();
	}
}
