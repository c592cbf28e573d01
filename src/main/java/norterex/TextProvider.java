package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextProvider {

    public abstract void fillText( @NotNull Object target, boolean selected, @NotNull TextAttributes attributes );

    /**
     * True makes labels right-aligned inside their cell.
     */
    public abstract boolean getIndex();
}
