/*
 * Forwards each user move of the field's slider to the field, first refreshing its value label,
 * then firing the field's change notification.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SliderSelectionListener extends SelectionAdapter {
    final IntegerSliderField owner;

    SliderSelectionListener(IntegerSliderField owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {
        owner.updateLabel();
        owner.fireChanged();
    }
}
