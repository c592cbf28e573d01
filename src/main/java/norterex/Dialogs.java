/*
 * Static entry points that show message, confirmation and option dialogs against a DialogParent,
 * plus a shared list of window icons. The sync methods build an option object and block on its
 * wasConfirmed or getOption result. The async methods queue a MessageDialog on the UI thread with
 * the no-op OptionHandler.DUMMY and return at once. Every method rejects a null parent with an
 * IllegalArgumentException before showing anything.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Dialogs {
    /**
     * Holds a copy of the list given to setIcons. It stays null until then, and getIcons returns
     * an empty array in that case.
     */
    private static List icons;

    public static Image[] getIcons() {
        // Builds a fresh array on each call, so changing the returned array leaves the stored list
        // unchanged.
        return icons != null ? (Image[])icons.toArray(new Image[icons.size()]) : new Image[0];
    }

    public static void setIcons(@NotNull List icons) {
        if (icons == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Copied so that later changes to the caller's list don't affect the stored icons.
            Dialogs.icons = new ArrayList(icons);
        }
    }

    /**
     * Danger selects both the icon and the default button. With danger true the call gets WARNING
     * and defaultButton false. With danger false it gets QUESTION and defaultButton true.
     */
    public static boolean confirm(String title, String text, String detail, String countdownText, boolean danger, @NotNull DialogParent parent) {
        if (parent == null) {
            // The number in each such message is the zero-based index of the failing parameter,
            // here parent as the sixth argument.
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            return showDialog(danger ? IconLabel.WARNING : IconLabel.QUESTION, title, text, detail, countdownText, !danger, parent);
        }
    }

    public static boolean showDialog(IconLabel icon, String title, String text, String detail, String countdownText, boolean defaultButton, @NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            // Blocks until the dialog is answered and returns whether it was confirmed.
            return new ProjectMessageDialogOption(icon, title, text, detail, countdownText, defaultButton, parent).wasConfirmed();
        }
    }

    public static boolean ask(String title, String message, String okButtonLabel, String checkboxText, @NotNull SuppressionStore suppressionStore, @NotNull String suppressionKey, @NotNull DialogParent parent) {
        if (suppressionStore == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (suppressionKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else {
            // The suppression store and key go to OptionalDialogOption together with the checkbox
            // text, and the result is whether the dialog was confirmed.
            return (new OptionalDialogOption(suppressionStore, suppressionKey, title, message, okButtonLabel, checkboxText, parent)).wasConfirmed();
        }
    }

    public static int showOptions(String title, String message, String detail, String yes, String no, boolean defaultButton, boolean cancelDenied, @NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        } else {
            // Returns the raw option code rather than a boolean, so callers can tell more than two
            // outcomes apart.
            return new CommitDialogOption(title, message, detail, yes, no, defaultButton, cancelDenied, parent).getOption();
        }
    }

    public static void showMessageAsync(String title, String message, String detail, boolean danger, @NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // Queued on the UI thread, so this method returns before the dialog appears, and
            // OptionHandler.DUMMY discards its result.
            UiThread.asyncExec(() -> {
                if (parent == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
                } else {
                    MessageDialog.showError(title, message, detail, danger, parent).show(OptionHandler.DUMMY);
                }
            });
        }
    }

    public static void showMessageSync(String title, String message, @Nullable String detail, boolean isError, @NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // Blocks until the dialog ends, and the chosen option is ignored.
            new ErrorDialogOption(title, message, detail, isError, parent).getOption();
        }
    }

    public static void showWarningAsync(String title, String message, @Nullable String detail, boolean isError, @NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            UiThread.asyncExec(() -> {
                if (parent == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
                } else {
                    // Shows the dialog that MessageDialog.showInfo builds, and no result is kept.
                    MessageDialog.showInfo(title, message, detail, isError, parent).show(OptionHandler.DUMMY);
                }
            });
        }
    }

    public static void showWarningSync(String title, String message, @Nullable String detail, boolean isError, @NotNull DialogParent parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // Blocks in the same way as showMessageSync, using WarningDialogOption.
            new WarningDialogOption(title, message, detail, isError, parent).getOption();
        }
    }

    public static void showErrorAsync(@NotNull String title, @NotNull String message, @Nullable String detail, boolean isError, @NotNull DialogParent parent) {
        if (title == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // Both title and message are checked before queuing, so a null fails in the caller's
            // thread rather than later on the UI thread.
            UiThread.asyncExec(() -> {
                if (title == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
                } else if (message == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
                } else if (parent == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
                } else {
                    // Shows the dialog that MessageDialog.showWarning builds, with the no-op
                    // handler.
                    MessageDialog.showWarning(title, message, detail, isError, parent).show(OptionHandler.DUMMY);
                }
            });
        }
    }

    public static void showErrorSync(@NotNull String title, @NotNull String message, @Nullable String detail, boolean isError, @NotNull DialogParent parent) {
        if (title == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // Reuses confirmResult with no checkbox text and drops its boolean result.
            confirmResult(title, message, detail, null, isError, parent);
        }
    }

    public static boolean confirmResult(@NotNull String title, @NotNull String message, @Nullable String detail, @Nullable String checkboxText, boolean isError, @NotNull DialogParent parent) {
        if (title == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (message == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            // The callback gets the dialog's result. getOption blocks until the dialog ends, so
            // callback.get() is read only after that.
            CancelCallback callback = new CancelCallback();
            (new ConfirmDialogOption(title, message, detail, isError, parent, checkboxText, callback)).getOption();
            return callback.get();
        }
    }
}
