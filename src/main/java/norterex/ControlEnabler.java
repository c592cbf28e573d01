/*
 * Disables the controls around the focus control of an SWT control tree and later re-enables
 * exactly those. setEnabled(false) walks the tree and disables each visible, enabled control,
 * recording it. Controls that hold or contain the focus control stay enabled. setEnabled(true)
 * re-enables the recorded controls and clears the list. Controls that were already hidden or
 * disabled are skipped, so they stay disabled afterwards.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ControlEnabler {
	public ControlEnabler( @NotNull Control control ) {
		this.disabledControls = new ArrayList();
		this.enabled = true;
		this.control = control;
	}

	public void setEnabled( boolean state ) {
		// Repeated calls with the same state do nothing, so the list is neither filled twice nor
		// cleared early.
		if( this.enabled != state ) {
			this.enabled = state;
			if( state ) {
				this.enableDisabledControls();
			} else {
				this.disableOtherControls();
			}

		}
	}

	private void enableDisabledControls() {
		Iterator iterator = this.disabledControls.iterator();

		while( iterator.hasNext() ) {
			Control disabledControl = ( Control ) iterator.next();
			disabledControl.setEnabled( true );
		}

		this.disabledControls.clear();
	}

	private void disableOtherControls() {
		// A disable pass starts only from an empty list, that is after the previous pass was
		// undone.
		Assertions.check( this.disabledControls.isEmpty() );
		if( this.control instanceof Composite ) {
			// The focus control and its ancestors between it and the root stay enabled; only
			// their other children are disabled.
			this.findFocusedControl( ( Composite ) this.control );

		}
	}

	/**
	 * Returns the focus control found inside the composite, or null. A child composite without one
	 * has its own children disabled and is then disabled itself. At most one focus control is
	 * expected per tree.
	 */
	@Nullable
	private Control findFocusedControl( @NotNull Composite composite ) {
		Control focusControl = null;
		Control[] children = composite.getChildren();
		int count = children.length;

		for( int index = 0; index < count; ++index ) {
			Control control = children[index];
			if( control.isVisible() && control.isEnabled() ) {
				if( control instanceof Composite ) {
					Control localFocusControl = this.findFocusedControl( ( Composite ) control );
					if( localFocusControl != null ) {
						Assertions.check( focusControl == null );
						focusControl = localFocusControl;
						continue;
					}
				}

				if( control.isFocusControl() ) {
					Assertions.check( focusControl == null );
					focusControl = control;
				} else {
					this.disableControl( control );
				}
			}
		}

		return focusControl;
	}

	private void disableControl( @NotNull Control control ) {
		control.setEnabled( false );
		this.disabledControls.add( control );
	}

	private final List disabledControls;
	private final Control control;
	private boolean enabled;
}
