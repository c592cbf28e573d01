/*
 * Status-bar label contract with two kinds of setter. In LabelWidget the Deferred setters only
 * record a value and request a throttled refresh, while setText and setImage apply at once and
 * must run on the SWT thread.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

public abstract interface LabelHandle extends ControlHolder {
	void setTextDeferred(@Nullable String text);

	void setText(String text);

	void setToolTip(@Nullable String toolTip);

	void setTooltipSource(@Nullable StyledTextBuilder source);

	void setImageDeferred(Image image);

	void setImage(Image image);
}
