package norterex;

import org.eclipse.swt.widgets.Composite;

/**
 * Row painter for the line history view. Its rows are the view's line objects, the formatted
 * blame details of the model.
 */
class BlameLineTable extends AbstractRowPainter {
	final BlameLineHistoryView owner;

	BlameLineTable(final BlameLineHistoryView owner, final Composite composite, final TextEditorPane editor) {
		super(composite, editor);
		this.owner = owner;
	}

	@Override
	protected BlameColorScheme getColors() {
		return owner.historyModel;
	}

	@Override
	protected StateItem toRow(final Object item) {
		return (StateItem) item;
	}
}
