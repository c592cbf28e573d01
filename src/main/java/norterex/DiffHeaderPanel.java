/*
 * Diff panel whose left and right sides are plain text labels, each framed by a rectangle drawn in
 * a paint listener. The label fields are assigned only in createLeftControl and
 * createRightControl, so setLeftText and setRightText work only after those have run. The
 * constructor also adds an ApplyActions context menu provider.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

public final class DiffHeaderPanel extends AbstractPanel {
    private Label leftLabel;
    private Label rightLabel;

    public DiffHeaderPanel(@NotNull Composite parent, boolean synchronizeScroll, boolean dynamicSetting, @NotNull PaneHost host, @NotNull PostChangeBehaviorHolder model, @NotNull SettingsConsumer getter) {
        super(parent, synchronizeScroll, dynamicSetting, true, false, true, true, host, model, getter);
        create(parent, dynamicSetting, true, host, model, getter);
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (host == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (model == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (getter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            this.addContextMenuProvider(new ApplyActions());
        }
    }

    @Override
    protected Control createLeftControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The label sits inside its own composite so the border can be painted around it.
            Composite composite = new Composite(parent, 0);
            this.leftLabel = this.createBorderedLabel(composite);
            return composite;
        }
    }

    @Override
    protected Control createRightControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Composite composite = new Composite(parent, 0);
            this.rightLabel = this.createBorderedLabel(composite);
            return composite;
        }
    }

    /**
     * Only valid after createLeftControl has run; before that leftLabel is null.
     */
    public void setLeftText(String text) {
        this.leftLabel.setText(text);
    }

    /**
     * Only valid after createRightControl has run; before that rightLabel is null.
     */
    public void setRightText(String text) {
        this.rightLabel.setText(text);
    }

    private Label createBorderedLabel(Composite composite) {
        // Event type 9 is SWT.Paint; the rectangle is drawn one pixel inside the composite's size
        // so its right and bottom edges stay visible, and the color is looked up on every paint.
        composite.addListener(9, (event) -> {
            event.gc.setForeground(this.getColors().getControlColor(composite));
            Point curSize = ((Control) event.widget).getSize();
            event.gc.drawRectangle(0, 0, curSize.x - 1, curSize.y - 1);
        });
        GridLayout layout = new GridLayout(1, false);
        // The two-pixel margins keep the label clear of the drawn border.
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        composite.setLayout(layout);
        Label label = new Label(composite, 0);
        // 4 is SWT.FILL and 16777216 is SWT.CENTER: the label fills horizontally, is centered
        // vertically and takes spare space in both directions.
        label.setLayoutData(new GridData(4, 16777216, true, true));
        return label;
    }
}
