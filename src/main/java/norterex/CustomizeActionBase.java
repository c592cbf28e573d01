/*
 * Menu action that opens the accelerator customization dialog. register adds its menu entry under
 * CUSTOMIZE_ID, create builds the concrete CustomizeActionImpl, and executeAction hands the stored
 * collaborators to CustomizeAcceleratorsDialog along with a ForwardingAction wrapping this action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class CustomizeActionBase extends UiAction {
	public static final ActionId CUSTOMIZE_ID= ActionId.of("customize"); //$NON-NLS-1$

	public static void register(@NotNull MenuStructure menu, @NotNull ShortcutRegistrar resources){
		menu.addItem(CUSTOMIZE_ID, DialogStrings.appendEllipsis("Customize"), resources); //$NON-NLS-1$
	}

	public static UiAction create(@NotNull KeyStrokeSynchronizer host, @NotNull MenuBuilder2 builder,
		@NotNull ActionRegistry2 actionRegistry, @NotNull RefreshRegistry refreshRegistry,
		@NotNull WindowStateProvider windowStateProvider, @NotNull DialogParent dialogParent)
	{
		// The refresh registry is taken fifth here but passed last, matching the
		// CustomizeActionImpl constructor order.
		return new CustomizeActionImpl(host, builder, actionRegistry, windowStateProvider, dialogParent, refreshRegistry);
	}

	/**
	 * Each field keeps the constructor argument in the same position: context the host, settings
	 * the builder, resources the action registry, theme the window state provider, owner the
	 * dialog parent.
	 */
	private final KeyStrokeSynchronizer context;
	private final MenuBuilder2 settings;
	private final ActionRegistry2 resources;
	private final WindowStateProvider theme;
	private final DialogParent owner;

	protected CustomizeActionBase(@NotNull KeyStrokeSynchronizer host, @NotNull MenuBuilder2 builder, @NotNull ActionRegistry2 actionRegistry,
		@NotNull WindowStateProvider windowStateProvider, @NotNull DialogParent dialogParent)
	{
		this.context= host;
		this.settings= builder;
		this.resources= actionRegistry;
		this.theme= windowStateProvider;
		this.owner= dialogParent;
	}

	protected abstract void performCustomize();

	@Override
	protected void executeAction(){
		new CustomizeAcceleratorsDialog(this.context, this.settings, this.resources, this.theme, this.owner).show(new ForwardingAction(this));
	}
}
