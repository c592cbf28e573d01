/*
 * Table column for ItemSelectionDialog that treats each row item as a String. It shows the item
 * unchanged as its label and asks the dialog's findRepository for a Drawable when isValid is
 * called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StringItemColumn extends LabelColumn
{

    final ItemSelectionDialog dialog;

    StringItemColumn(ItemSelectionDialog dialog, String string)
    {
        super(string);
        this.dialog = dialog;
    }

    @Nullable
    public Drawable findRepository(@NotNull String text)
    {
        return dialog.findRepository(text);
    }

    protected String labelOf(@NotNull String text)
    {
        return text;
    }

    @Override
    protected String computeLabel(@NotNull Object item)
    {
        // Items that are not Strings throw ClassCastException here.
        return labelOf((String) item);
    }

    @Override
    @Nullable
    public Drawable isValid(@NotNull Object item)
    {
        return findRepository((String) item);
    }
}
