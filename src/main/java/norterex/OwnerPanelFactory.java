/*
 * Text editor pane with no header whose marker control is built by the owning view during
 * construction.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OwnerPanelFactory extends TextEditorPane {
	final ParentView owner;

	OwnerPanelFactory(ParentView owner, Composite parent, ChangeColors backgroundColors4, BackgroundProvider backgroundProvider3, ThemeColors2 themeColors2) {
		super(parent, backgroundColors4, backgroundProvider3, themeColors2);
		this.owner = owner;
		// After owner is set: create() calls createMarker, which asks the owner for the marker.
		create();
	}

	@Override
	@Nullable
	protected Control createHeader(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// Returning null leaves the pane without a header control, though the parent is still
		// null-checked.
		return null;
	}

	@Override
	@NotNull
	protected MarkerControl createMarker(@NotNull Composite parent) {
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// The owner builds the content inside parent and receives this pane; a null marker is
		// rejected because the method promises a non-null one.
		MarkerControl marker = this.owner.createContent(parent, this);
		if (marker == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return marker;
	}
}
