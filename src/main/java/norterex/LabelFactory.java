/*
 * Creates SWT labels whose alignment and trailing colon follow two static switches, set with
 * setColonSuffix and setRightAligned and read by every later call; labels already created keep
 * their look.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Provides a uniform look for labels: optional colon suffixing
 * and optional right alignment.
 */
public final class LabelFactory {
    private static boolean colonSuffix;
    private static boolean rightAligned;

    public static Label createLabel(final String text, @NotNull final Composite parent) {
        final Label comp = new Label(parent, rightAligned ? SWT.RIGHT : SWT.LEFT);
        comp.setText(withColon(text));
        return comp;
    }

    public static Label createEditorLabel(final String text, final CheckableEditor editor, final Composite parent) {
        final Label label = createLabel(text, parent);
        // The editor is stored on the label under the key "editor" so it can be read back from the
        // label.
        label.setData("editor", editor);
        return label;
    }

    public static void setColonSuffix(final boolean yes) {
        LabelFactory.colonSuffix = yes;
    }

    public static void setRightAligned(final boolean yes) {
        LabelFactory.rightAligned = yes;
    }

    public static String withColon(final String text) {
        if (text == null) return "";
        // Example: with suffixing on, "Name" becomes "Name:", while "Name:" is returned unchanged;
        // a null text gives the empty string.
        if (LabelFactory.colonSuffix && !text.endsWith(":") && TextUtils.trimToNull(text) != null) {
            return text + ":";
        }
        return text;
    }
}
