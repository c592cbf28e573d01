/*
 * Builds each tool menu item by delegating to the owning log view's createAction with the given
 * setting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OriginLineMapper extends ToolMenuBuilder
{
	final LogView2 owner;

	OriginLineMapper(LogView2 owner, ToolRegistry registry)
	{
		super(registry);
		this.owner = owner;
	}

	@Override
	protected ContextAction createToolItem(@NotNull EditorSetting setting)
	{
		return this.owner.createAction(setting);
	}
}
