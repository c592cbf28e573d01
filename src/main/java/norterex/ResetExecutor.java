/*
 * Styles text attributes from reset options, runs the callback with them, then resets underline,
 * bold and foreground to defaults.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ResetExecutor {
    public static void applyReset(@NotNull final ResetCallback callback,
                                  @NotNull final ResetOptions options,
                                  @NotNull final TextAttributes attributes) {
        // Hard takes precedence over soft, so only one of underline or bold is set; merge changes
        // nothing. Keep-index adds the warning colour on top.
        if (options.isHard()) {
            attributes.setUnderline(true);
        } else if (options.isSoft()) {
            attributes.setBold(true);
        }
        if (options.isKeepIndex()) {
            attributes.setForeground(Themes.warning);
        }
        callback.execute(attributes);
        // restore the default text style
        attributes.setForeground((ColorSpec) null);
        attributes.setUnderline(false);
        attributes.setBold(false);
    }
}
