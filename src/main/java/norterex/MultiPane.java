package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A pane that shows one of several titled sections at a time, as tabs. A section's content is a
 * child of {@link #getContainer()}; closing a section removes its tab but keeps the content, so
 * it can be added again later.
 */
public class MultiPane {
	private final CTabFolder folder;

	@NotNull
	public static MultiPane create(@NotNull Composite parent) {
		return new MultiPane(parent);
	}

	private MultiPane(@NotNull Composite parent) {
		this.folder = new CTabFolder(parent, SWT.BORDER);
	}

	@NotNull
	public Control getControl() {
		return folder;
	}

	/**
	 * The parent for content that is created before its section is added.
	 */
	@NotNull
	public Composite getContainer() {
		return folder;
	}

	/**
	 * Adds a section with a new, empty content composite; the first section added is selected.
	 */
	@NotNull
	public Section addSection(@NotNull String title) {
		final Section section = addSection(new Composite(folder, SWT.NONE));
		section.setTitle(title);
		return section;
	}

	@NotNull
	public Section addSection(@NotNull Composite content) {
		final CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setControl(content);
		if (folder.getSelectionIndex() < 0) {
			folder.setSelection(item);
		}
		return new Section(item, content);
	}

	/**
	 * The listener is told when the user selects another section.
	 */
	public void addChangeListener(@NotNull Listener listener) {
		folder.addListener(SWT.Selection, listener);
	}

	public int getSelectedIndex() {
		return folder.getSelectionIndex();
	}

	public boolean isExpanded() {
		return folder.getMaximized();
	}

	/**
	 * One tab of the pane and its content.
	 */
	public static final class Section {
		private final CTabItem item;
		private final Composite content;

		Section(@NotNull CTabItem item, @NotNull Composite content) {
			this.item = item;
			this.content = content;
		}

		@NotNull
		public Composite getContent() {
			return content;
		}

		public void setTitle(@NotNull String title) {
			item.setText(title);
		}

		/**
		 * Removes the tab; the content stays undisposed.
		 */
		public void close() {
			item.dispose();
		}
	}
}
