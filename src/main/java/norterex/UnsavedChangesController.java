/*
 * Action that saves one edited text to its Exporter and tracks whether there are unsaved edits.
 * setSource wires up a VersionSource, the lines to write, the target and a remembered line
 * separator, and registers as a listener so edits refresh the enabled state. Dirtiness compares
 * the source against tokens: originalValue from when the source was set, and currentValue from the
 * last successful save. Saving asks for line endings first, writes, then updates the token and
 * runs the continuation.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnsavedChangesController extends UiAction implements SourceListener {
    @NotNull
    private final UnsavedChangesListener listener;
    private final DialogParent context;
    private VersionSource differ;
    private LinesHolder sourceLines;
    private Exporter target;
    private LineSeparatorProvider resultStore;
    /**
     * Token captured in setSource; isDirtyAgainstOriginal compares against it even after later
     * saves.
     */
    private Object originalValue;
    /**
     * Token after the last successful save; isDirty and canEnable compare against it.
     */
    private Object currentValue;
    /**
     * True while writing, so the action is disabled in the meantime.
     */
    private boolean saving;

    public UnsavedChangesController(@NotNull final UnsavedChangesListener listener, @NotNull final DialogParent context) {
        this.listener = listener;
        this.context = context;
        this.updateStatus();
    }

    @Override
    protected void executeAction() {
        this.saveAndContinue(Runnables.EMPTY);
    }

    @Override
    protected void onStateChanged() {
        this.updateStatus();
    }

    @Override
    protected boolean canEnable() {
        // The differ's isChangedSince check on the last saved token decides whether there is anything to
        // save.
        return super.canEnable() && this.differ != null && this.target != null && this.differ.isChangedSince(this.currentValue) && !this.saving;
    }

    @Override
    public void onChanged() {
        this.refreshEnabled();
    }

    @Override
    public void onReset() {
    }

    public boolean isIncomplete() {
        return differ == null || target == null;
    }

    public boolean isDirty() {
        if (this.differ == null) {
            return false;
        }
        return this.differ.isChangedSince(this.currentValue);
    }

    public boolean isDirtyAgainstOriginal() {
        if (this.differ == null) {
            return false;
        }
        return this.differ.isChangedSince(this.originalValue);
    }

    public void setSource(@Nullable final VersionSource differ, @Nullable final LinesHolder sourceLines, @Nullable final Exporter target, @Nullable final LineSeparatorProvider resultStore) {
        // Detaches from the previous source so its changes stop reaching this controller.
        if (this.differ != null) {
            this.differ.removeListener(this);
        }
        this.differ = differ;
        this.sourceLines = sourceLines;
        this.target = target;
        this.resultStore = resultStore;
        // With a null source the old tokens stay, but isDirty and canEnable then return false
        // regardless.
        if (this.differ != null) {
            this.differ.addListener(this);
            this.originalValue = this.differ.currentToken();
            this.currentValue = this.originalValue;
        }
        this.refreshEnabled();
    }

    public boolean isReady() {
        // Unlike canEnable, this also needs the lines to write and ignores the saving flag.
        return this.differ != null && this.sourceLines != null && this.target != null && this.isDirty();
    }

    public boolean isSaving() {
        return this.saving;
    }

    public void promptSave(final Runnable n) {
        // The Discard button runs n without saving; Save goes through saveAndContinue.
        new TwoButtonDialog("File Changed", "Do you want to save your changes?", "Your changes will be lost, if you don't save them.", "Save", "Discard", true, true, this.context).show(new UnsavedChangesCallback(this, n));
    }

    private void updateStatus() {
        this.listener.setDirty(this.isEnabled());
    }

    private void setSaving(final boolean saving) {
        this.saving = saving;
        this.refreshEnabled();
    }

    void saveAndContinue(final Runnable runnable) {
        // Does nothing, not even running the continuation, when no source or target is set.
        if (this.differ == null || this.target == null) {
            return;
        }
        LineEndingsDialog.show(this.resultStore, this.target.getSettings(), null, null, this.context, result -> {
            final LineSeparator newValue = (LineSeparator) result;
            this.resultStore = new LineSeparatorHolder(newValue);
            this.setSaving(true);
            try {
                this.target.write(this.sourceLines.getLines(), newValue);
                // The token is updated only after a successful write, so a failed save leaves the
                // text dirty.
                this.currentValue = this.differ.currentToken();
                runnable.run();
            } catch (IOException e) {
                // On failure the continuation is skipped, and the finally still clears the saving
                // flag.
                Dialogs.showErrorAsync(SaveDialogTexts.getSaveButtonText(), SaveDialogTexts.getSaveErrorMessage(e), null, false, this.context);
                return;
            } finally {
                this.setSaving(false);
            }
        }, Runnables.EMPTY);
    }

}
