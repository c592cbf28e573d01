package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user choose between two modes, e.g. single commit or commit range: a label followed by
 * one radio button per mode.
 */
public final class ModeSelector extends Composite {

    /**
     * Told when the user picks a mode.
     */
    public interface ModeListener {
        void modeChanged(boolean single);
    }

    @NotNull
    public static ModeSelector create(@NotNull String label, @NotNull String singleLabel, @NotNull String rangeLabel, boolean single, @NotNull Composite parent) {
        return new ModeSelector(label, singleLabel, rangeLabel, single, parent);
    }

    private final Button singleButton;
    private final Button rangeButton;
    private final List<ModeListener> listeners = new ArrayList<>();
    @Nullable
    private LogChooserSupport chooser;

    private ModeSelector(@NotNull String label, @NotNull String singleLabel, @NotNull String rangeLabel, boolean single, @NotNull Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        new Label(this, SWT.NONE).setText(label);
        singleButton = createButton(singleLabel);
        rangeButton = createButton(rangeLabel);
        setSingleMode(single);
    }

    private Button createButton(@NotNull String text) {
        Button button = new Button(this, SWT.RADIO);
        button.setText(text);
        button.addListener(SWT.Selection, event -> {
            // Both radios report a selection event; only the newly selected one tells the listeners.
            if (button.getSelection()) {
                fireModeChanged();
            }
        });
        return button;
    }

    private void fireModeChanged() {
        boolean single = isSingleSelected();
        for (ModeListener listener : new ArrayList<>(listeners)) {
            listener.modeChanged(single);
        }
        // Keyboard work goes on in the commit list the mode applies to.
        if (chooser != null) {
            chooser.getEntryList().getControl().setFocus();
        }
    }

    public void setChooser(@NotNull LogChooserSupport chooser) {
        this.chooser = chooser;
    }

    public void addSelectionListener(@NotNull ModeListener listener) {
        listeners.add(listener);
    }

    public boolean isSingleSelected() {
        return singleButton.getSelection();
    }

    public void setSingleMode(boolean single) {
        singleButton.setSelection(single);
        rangeButton.setSelection(!single);
    }
}
