/*
 * Setters through which a button's subtitle, tooltip, icon override and label are changed; each
 * setter accepts null.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

public interface ButtonPresenter{

	void setSubtitle(@Nullable String subtitle);

	void setTooltip(@Nullable String tooltip);

	void setIconOverride(@Nullable Image icon);

	void setLabel(@Nullable String label);
}
