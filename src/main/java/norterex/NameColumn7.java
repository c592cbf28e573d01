/*
 * Table column whose cell text for each tool row is the tool's menu label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NameColumn7 extends TextOrderedColumn
{
    final ToolsPreferencePage owner;

    NameColumn7(ToolsPreferencePage owner, String header)
    {
        super(header);
        this.owner = owner;
    }

    public String textOf(@NotNull EditorSetting tool)
    {
        return tool.getMenuLabel();
    }

    @Override
    public String computeText(@NotNull Object item)
    {
        // The untyped row is cast to EditorSetting before the lookup.
        return textOf((EditorSetting) item);
    }
}
