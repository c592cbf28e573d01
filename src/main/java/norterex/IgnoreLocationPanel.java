package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user choose the ignore file a pattern is added to; the choice is remembered in the
 * settings for the next time.
 */
public class IgnoreLocationPanel {

    private static final String LOCATION_KEY = "git.ignore.location";

    private final Settings settings;
    private final Composite composite;
    private final RadioButtonField parentDirOption;
    private final RadioButtonField rootDirOption;
    private final RadioButtonField excludesFileOption;

    public IgnoreLocationPanel(@NotNull Settings settings, @NotNull Composite parent) {
        this.settings = settings;
        this.composite = WidgetFactory.createOutlinedComposite(parent);
        SelectionGroup group = new SelectionGroup();
        this.parentDirOption = new RadioButtonField("In the .gitignore file of the same directory", group, composite);
        this.rootDirOption = new RadioButtonField("In the .gitignore file of the repository root", group, composite);
        this.excludesFileOption = new RadioButtonField("In the repository's exclude file (.git/info/exclude)", group, composite);

        String stored = settings.getString(LOCATION_KEY, null);
        RadioButtonField selected = parentDirOption;
        if (IgnoreScope.rootDir.name().equals(stored)) {
            selected = rootDirOption;
        } else if (IgnoreScope.excludesFile.name().equals(stored)) {
            selected = excludesFileOption;
        }
        selected.onSelected();
    }

    public void applyLayout(@NotNull MnemonicAssigner layout) {
        parentDirOption.applyStyle(layout);
        rootDirOption.applyStyle(layout);
        excludesFileOption.applyStyle(layout);
    }

    /**
     * Lays the options out one below the other and returns the control that holds them.
     */
    @NotNull
    public Control createLayout() {
        GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
        h.addColumnGrow();
        h.place(parentDirOption.getControl(), h.addRowFixed(), 0);
        h.place(rootDirOption.getControl(), h.addRowFixed(), 0);
        h.place(excludesFileOption.getControl(), h.addRowFixed(), 0);
        return composite;
    }

    /**
     * Returns the chosen ignore file and remembers it; must be called while the widgets exist.
     */
    @NotNull
    public IgnoreScope getLocation() {
        IgnoreScope scope = rootDirOption.isSelected() ? IgnoreScope.rootDir
                : excludesFileOption.isSelected() ? IgnoreScope.excludesFile : IgnoreScope.parentDir;
        settings.setString(LOCATION_KEY, scope.name());
        return scope;
    }
}
