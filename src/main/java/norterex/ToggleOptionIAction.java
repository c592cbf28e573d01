/*
 * ShowFilesAction variant that toggles FilesViewModel's isShowStaged flag, reading it in readValue
 * and writing it in writeValue; notifyChanged forwards model changes to onModelChanged.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

final class ToggleOptionIAction extends ShowFilesAction {
	ToggleOptionIAction( String text, Image icon, String tooltip, FilesViewModel options, ListenerList listeners ) {
		super( text, icon, tooltip, options, listeners );
	}

	@Override
	protected boolean acceptsStatus( RevisionTarget revisionTarget ) {
		return revisionTarget == RevisionTarget.WORKING_TREE;
	}

	@Override
	protected boolean readValue( FilesViewModel options ) {
		return options.isShowStaged();
	}

	@Override
	protected void writeValue( FilesViewModel options, boolean on ) {
		options.setShowStaged( on );
	}

	@Override
	public void notifyChanged( Object properties ) {
		// The cast assumes listeners only ever deliver FilesViewModel here; anything else throws
		// ClassCastException.
		super.onModelChanged( (FilesViewModel)properties );
	}
}
