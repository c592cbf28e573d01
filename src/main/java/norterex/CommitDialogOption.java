/*
 * Holds the title, texts, two button labels and two flags for a two-button prompt. When the
 * DialogTask machinery asks for a dialog, it builds a TwoButtonDialog from them. The values are
 * fixed at construction and passed through unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitDialogOption extends DialogTask {
    final String title;
    final String message;
    final String detail;
    final String firstLabel;
    final String secondLabel;
    final boolean firstIsPrimary;
    final boolean question;
    final DialogParent dialogParent;

    /**
     * The constructor parameters text1, text2 and icon are stored as firstLabel, secondLabel and
     * firstIsPrimary; no value is checked here.
     */
    CommitDialogOption(String title, String message, String detail, String text1, String text2, boolean icon, boolean question, DialogParent dialogParent) {
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.firstLabel = text1;
        this.secondLabel = text2;
        this.firstIsPrimary = icon;
        this.question = question;
        this.dialogParent = dialogParent;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        // Two buttons labelled firstLabel and secondLabel; firstIsPrimary and question are passed through to the
        // dialog.
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog(this.title, this.message, this.detail, this.firstLabel, this.secondLabel, this.firstIsPrimary, this.question, this.dialogParent);
        return twoButtonDialog;
    }
}
