/*
 * UI action that moves through differences in a compare preview, backward for -1 or forward for 1.
 * It applies when the filter can select and the view has a file. When run, it first asks the
 * navigator panel to move and focus, and only if that fails steps within the view, showing a hint
 * and beeping when no change is left.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DiffNavigationTask extends ContextAction {
    private final int direction;
    private final ComparePreview view;
    private final AbstractPanel navigator;

    public static UiAction createPrevious(ChangeFilterModel filter, ComparePreview view, AbstractPanel navigator) {
        return new DiffNavigationTask(filter, -1, view, navigator);
    }

    public static UiAction createNext(ChangeFilterModel filter, ComparePreview view, AbstractPanel navigator) {
        return new DiffNavigationTask(filter, 1, view, navigator);
    }

    private DiffNavigationTask(@NotNull ChangeFilterModel filter, int direction, ComparePreview view, AbstractPanel navigator) {
        super(filter);
        if (filter == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        // Only -1 and 1 pass; createPrevious and createNext supply exactly these.
        Assertions.check(Math.abs(direction) == 1);
        this.direction = direction;
        this.view = view;
        this.navigator = navigator;
        // Registration happens inside the constructor, after every field is set.
        register();
    }

    protected boolean isApplicable(@NotNull ChangeFilterModel filter) {
        if (filter == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        return filter.canSelect() && view.hasFile();
    }

    protected void doExecute(@NotNull ChangeFilterModel nodeList) {
        if (nodeList == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        // When the view reports changes, the action does nothing at all.
        if (view.hasChanges()) return;

        if (navigator.navigateAndFocus(direction > 0)) return;

        if (view.navigate(direction)) {
            // A successful step clears the hint with direction 0 and empty text.
            view.showHint(0, "");
        } else {
            view.showHint(direction, "No more changes.");
            UiThread.beep();
        }
    }

    @Override
    protected void performOn(@NotNull Object obj) {
        if (obj == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        // The object is cast to ChangeFilterModel; any other type throws ClassCastException.
        doExecute((ChangeFilterModel)obj);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object obj) {
        if (obj == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        return isApplicable((ChangeFilterModel)obj);
    }
}
