/*
 * Table column whose cell text for each tool row is the tool's handles description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AppliesToColumn extends TextOrderedColumn
{
    final ToolsPreferencePage owner;

    AppliesToColumn(ToolsPreferencePage owner, String header)
    {
        super(header);
        this.owner = owner;
    }

    public String appliesToOf(@NotNull EditorSetting tool)
    {
        return tool.getHandlesDescription();
    }

    @Override
    public String computeText(@NotNull Object item)
    {
        // The untyped row is cast to EditorSetting, so rows of any other type fail here with a
        // ClassCastException.
        return appliesToOf((EditorSetting) item);
    }
}
