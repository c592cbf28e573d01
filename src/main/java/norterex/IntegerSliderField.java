/*
 * Form field that shows an integer from 1 to 16 as a slider with a label beside it displaying the
 * current value. User moves reach the field through SliderSelectionListener, which updates the
 * label and fires the change notification; setValue only updates the label.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.jetbrains.annotations.NotNull;

public final class IntegerSliderField extends FormField {
    private final Composite container;
    private final Label valueLabel;
    private final Scale slider;

    public IntegerSliderField(String label, @NotNull Composite parent) {
        super(label, parent);
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        container = WidgetFactory.createOutlinedComposite(parent);
        // The label starts with 16, the widest value, so the width measured next fits every value.
        valueLabel = WidgetFactory.createStyledLabel(String.valueOf(16), 131072, container);
        int minWidth = Layouts.getSizeDefault(valueLabel).x;
        slider = new Scale(container, 256);
        slider.setMinimum(1);
        slider.setMaximum(16);
        slider.setIncrement(1);
        slider.setPageIncrement(1);
        slider.addSelectionListener(new SliderSelectionListener(this));
        GridLayoutHelper grid = GridLayoutHelper.createGrid(container);
        // The label column is sized from that width, so it does not change as the value changes.
        grid.addColumnScaled(minWidth);
        grid.addColumnPadding();
        grid.addColumnGrow();
        grid.addRowFixed();
        grid.placeWithFlags(valueLabel, 0, 0, false, true, false, true);
        grid.placeWithFlags(slider, 0, 2, false, true, false, true);
        // Replaces the sizing text with the slider's real selection.
        updateLabel();
    }

    @Override
    @NotNull
    public Control getControl() {
        Composite composite = container;
        if (composite == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return composite;
    }

    public int getValue() {
        return slider.getSelection();
    }

    public void setValue(int value) {
        // Out-of-range values are clamped, e.g. 0 becomes 1 and 20 becomes 16.
        slider.setSelection(MathUtil.clamp(1, value, 16));
        updateLabel();
    }

    final void updateLabel() {
        valueLabel.setText(String.valueOf(getValue()));
    }
}
