/*
 * Groups a blame view and an origin view so that font, editability, refresh and similar calls
 * reach both, while this object owns the font they share. A GroupNotifier built over both views
 * reports focus changes back here, and they are passed on to the registered group listeners;
 * getEditor asks that tracker for its current view. Title calls go only to the blame view, and the
 * group counts as disposed once either view is.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps both blame and origin view in a group.
 * Propagate changes to the holded editors.
 *
 * @see BlameViewBase
 */
public class BlameFontHolder implements EditorGroup {

	private final BlameView options;
	private final BlameOriginView viewOptions;
	private final FocusedViewTracker group;
	private final List listeners = new ArrayList();

	private Font font;


	public BlameFontHolder (final BlameView options, final BlameOriginView viewOptions, final Services settings) {

		this.options = options;
		this.viewOptions = viewOptions;
		this.group = new GroupNotifier(this, options.getView(), viewOptions.getView());
		setModel(settings.getFontSettings().getFontSettings());
	}

	@Override
	public void setModel (final @NotNull FontFactory factory) {

		final Font oldFont = font;
		// The new font is created and installed in both views before the old one is disposed, so
		// neither view is left holding a disposed font.
		font = factory.createFont(options.getDisplay());
		options.setFont(font);
		viewOptions.setFont(font);

		if (oldFont != null) {
			oldFont.dispose();
		}
	}


	@Override
	public void scrollToLine (final int visibleLine) {

		options.setTabWidth(visibleLine);
		viewOptions.setTabWidth(visibleLine);
	}

	@Override
	public void selectLine (final int lineIndex) {

		options.removeItem(lineIndex);
		viewOptions.removeItem(lineIndex);
	}

	@Override
	public void setEditable (final boolean editable) {

		options.setEditable(editable);
		viewOptions.setEditable(editable);
	}

	@Override
	public void refresh () {

		options.refresh();
		viewOptions.refresh();
	}

	@Override
	public EditorPane getEditor () {

		return group.getView();
	}

	@Override
	public void addGroupListener (final GroupChangeListener listener) {

		listeners.add(listener);
	}

	public void disposeFont () {

		if (font != null) {
			font.dispose();
		}
	}

	final void notifyListeners () {

		// Listeners are kept in a raw list and cast back on each call; they run in registration
		// order, and a listener added twice is called twice.
		final Iterator i = listeners.iterator();

		while (i.hasNext()) {
			final GroupChangeListener listener = (GroupChangeListener)i.next();
			listener.notifyGroupChanged(this);
		}
	}


  @Override
	public @Nullable String getTitle () {

		return options.getText();
	}


	@Override
	public void setTitle (final @Nullable String title) {

		options.setText(title);
	}


	@Override
	public boolean isDisposed () {

		return options.isDisposed() || viewOptions.isDisposed();
	}
}
