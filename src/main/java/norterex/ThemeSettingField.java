/*
 * A drop-down for picking the UI theme. It offers four fixed choices, an optional entry for the
 * current custom file, and a final Custom entry that opens a file chooser for a .theme file.
 * getValue and setValue map between the selected index and a theme value. Null means the
 * light-system default, and any other unknown string is treated as a file path. Picking a file
 * calls setValue, which rebuilds the whole list.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeSettingField extends SettingField {
    private boolean initialized;
    private String customPath;

    public ThemeSettingField(@NotNull String localizableLabel, @NotNull Composite parent, DialogParent dialogParent) {
        super(localizableLabel, parent);

        final String dialogTitle = "Open Theme Configuration File";
        final FileChooser fileChooser = FileChooser.open(new ValuePair("Theme files", "*.theme"), new FileExistenceValidator(dialogTitle), dialogTitle);

        // Selecting the last entry ("Custom") asks for a theme file
        addSelectionListener(e -> {
            int selected = getSelectedIndex();
            // Only the last entry reacts; the previous custom path seeds the chooser only when it
            // is absolute.
            if (selected == getItemCount() - 1) {
                File customFile = null;
                if (customPath != null) {
                    customFile = new File(customPath);
                    if (!customFile.isAbsolute()) {
                        customFile = null;
                    }
                }

                // The chosen path becomes the value, so the list is rebuilt with the new path
                // selected at index 4.
                fileChooser.chooseFile(customFile, dialogParent, selectedFile -> setValue(((File) selectedFile).getAbsolutePath()));
            }
        });
    }

    @Nullable
    public String getValue() {
        int selected = getSelectedIndex();
        if (selected == 0) {
            return null;
        }

        if (selected == 1) {
            return "darkDefault";
        }

        if (selected == 2) {
            return "light";
        }

        if (selected == 3) {
            return "dark";
        }

        // Index 4 is the custom file entry. The trailing Custom entry also lands here and returns
        // the stored path, which may be null.
        return customPath;
    }

    public void setValue(@Nullable String value) {
        // customPath holds even the built-in keys; getValue uses it only when index 4 or higher is
        // selected.
        customPath = value;

        List labeledValues = new ArrayList();
        labeledValues.add("Default for light system");
        labeledValues.add("Default for dark system");
        labeledValues.add("Light (independent of system)");
        labeledValues.add("Dark (independent of system)");

        if (!initialized) {
            initialized = true;

            // Runs only on the first call, before the list first gets its items.
            Layouts.cachePreferredSize(getControl());
        }

        int selected = 0;
        if (value == null) {
            selected = 0;
        }
        else if (Objects.equals(value, "darkDefault")) {
            selected = 1;
        }
        else if (Objects.equals(value, "light")) {
            selected = 2;
        }
        else if (Objects.equals(value, "dark")) {
            selected = 3;
        }
        else {
            // An unknown value is listed as a file entry before the trailing Custom entry, e.g.
            // "/home/x.theme" becomes index 4.
            labeledValues.add("Custom: " + value);
            selected = 4;
        }
        // This entry is always last, at index 4 or 5, which is what the selection listener checks
        // for.
        labeledValues.add(DialogStrings.appendEllipsis("Custom"));

        setItems(labeledValues);
        select(selected);
    }
}
