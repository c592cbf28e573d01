/*
 * Row painter for the blame view; it takes its colors from the view's blameModel and unwraps each
 * item, an IndexedValue, to its StateItem value.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class FilterTableAdapter extends AbstractRowPainter {
	final BlameView owner;

	FilterTableAdapter(final BlameView owner, final Composite composite, final TextEditorPane editor) {
		super(composite, editor);
		this.owner = owner;
	}

	@Override
	protected BlameColorScheme getColors() {
		return owner.blameModel;
	}

	@Override
	protected StateItem toRow(final Object item) {
		return (StateItem) ((IndexedValue) item).getValue();
	}
}
