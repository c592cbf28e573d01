package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table column that shows each String item as its own label and looks up its drawable through the
 * owning dialog.
 */
class ListItemAdapter extends LabelColumn
{

    final ItemSelectionDialog dialog;

    ListItemAdapter(ItemSelectionDialog dialog, String string)
    {
        this.dialog = dialog;
        // The dialog field is set before the superclass constructor runs, so callbacks made during
        // construction already see it.
        super(string);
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
        return labelOf((String) item);
    }

    @Override
    @Nullable
    public Drawable isValid(@NotNull Object item)
    {
        return findRepository((String) item);
    }
}
