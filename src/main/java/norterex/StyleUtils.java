/*
 * Static helpers that copy a CredentialStore into a TrimmedTextField: a disabled store clears the
 * field, an enabled one sets its password as the pending value. isVisible treats null as not
 * visible.
 */
package norterex;

public class StyleUtils {
    public static String getText(TrimmedTextField field) {
        return field.getValue();
    }

    public static void applyTo(TrimmedTextField field, CredentialStore style) {
        if (!style.isEnabled()) {
            field.setValue((String) null);
        } else {
            field.setPendingValue(style.getPassword());
        }

    }

    public static boolean isVisible(CredentialStore style) {
        return style != null && (style.isEnabled() || style.isLocked());
    }
}
