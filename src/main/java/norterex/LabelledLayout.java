/*
 * Lays out the outlined container of a LabelledDecorator, which must hold exactly the info label
 * and one other control. The preferred size is the sum of both widths and the larger height.
 * Layout gives the control the whole client area, or, when the label is visible, puts the label at
 * the right edge centred vertically and gives the control the space to its left.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class LabelledLayout extends Layout {
  final LabelledDecorator decorator;

  LabelledLayout(LabelledDecorator decorator) {
    this.decorator = decorator;
  }

  protected Point computeSize(Composite comp, int wHint, int hHint, boolean flushCache) {
    Assertions.check(comp == decorator.container);
    Control[] controls = decorator.container.getChildren();
    // The hidden label is counted too, so the preferred width includes it even while it is
    // invisible.
    if (controls.length != 2) {
      throw new RegistrationException("not more than 2 childs supported");
    }
    Point size = new Point(0, 0);
    for (Control control : controls) {
      Point controlSize = Layouts.getSizeDefault(control);
      size.x += controlSize.x;
      size.y = Math.max(size.y, controlSize.y);
    }
    return size;
  }

  protected void layout(Composite comp, boolean flushCache) {
    // the laid out composite must be our container
    Assertions.check(comp == decorator.container);

    // Our container must have exactly two children
    Control[] controls = decorator.container.getChildren();
    if (controls.length != 2) {
      throw new RegistrationException("not more than 2 childs supported");
    }
    // the first child is the label
    Assertions.check(controls[0] == decorator.label);

    // stretching control
    Control control = controls[1];

    // the optional label at the right, vertically centered
    Rectangle area = comp.getClientArea();
    if (decorator.label.getVisible()) {
      Point labelSize = Layouts.getSizeDefault(decorator.label);
      int labelWidth = labelSize.x;
      int labelHeight = labelSize.y;
      // Example: a client area with x=0, width=200 and height=30 and a 16x16 label give labelX=184
      // and labelY=7, so the control gets a width of 184.
      int labelX = area.x + area.width - labelWidth;
      int labelY = area.y + (area.height - labelHeight) / 2;
      decorator.label.setBounds(labelX, labelY, labelWidth, labelHeight);
      control.setBounds(area.x, area.y, labelX - area.x, area.height);
    } else {
      control.setBounds(area.x, area.y, area.width, area.height);
    }
  }


}
