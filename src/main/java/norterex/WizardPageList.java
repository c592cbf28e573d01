package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ordered pages of a wizard, the current one, and each page's control, built in the attached
 * content area as soon as both exist, so that a page's fields can be filled before it is shown.
 */
public final class WizardPageList {

	private final List<WizardPage> pages = new ArrayList<>();
	private final Map<WizardPage, Control> controls = new HashMap<>();
	/** Registered pages that are left out of the path: next, previous, first and the sidebar skip them. */
	private final Set<WizardPage> skipped = new HashSet<>();
	@Nullable
	private WizardPage current;
	@Nullable
	private Composite parent;
	private final List<Runnable> listeners = new ArrayList<>();

	/**
	 * Sets the composite the page controls are created in.
	 */
	public void attach(@NotNull Composite parent) {
		this.parent = parent;
		for (WizardPage page : new ArrayList<>(pages)) {
			getControl(page);
		}
	}

	/**
	 * Registers a page at the end on its first call; every call says whether the page is on the
	 * wizard's path.
	 *
	 * @param included false to keep the page registered but skip it when moving through the wizard
	 */
	public void add(@NotNull WizardPage page, boolean included) {
		if (!pages.contains(page)) {
			pages.add(page);
			if (parent != null) {
				getControl(page);
			}
		}
		if (included) {
			skipped.remove(page);
		} else {
			skipped.add(page);
		}
		if (current == null) {
			current = page;
		}
		fireChanged();
	}

	/**
	 * Removes the page and disposes its control; removing the current page makes its predecessor
	 * (or else its successor) current.
	 */
	public void remove(@NotNull WizardPage page) {
		final int index = pages.indexOf(page);
		if (index < 0) {
			return;
		}
		pages.remove(index);
		skipped.remove(page);
		if (page == current) {
			current = pages.isEmpty() ? null : pages.get(Math.max(0, index - 1));
		}
		final Control control = controls.remove(page);
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		fireChanged();
	}

	public boolean contains(@Nullable WizardPage page) {
		return pages.contains(page);
	}

	@Nullable
	public WizardPage getFirst() {
		for (WizardPage page : pages) {
			if (!skipped.contains(page)) {
				return page;
			}
		}
		return null;
	}

	@Nullable
	public WizardPage getCurrent() {
		return current;
	}

	public void setCurrent(@NotNull WizardPage page) {
		Assertions.check(pages.contains(page));
		current = page;
		fireChanged();
	}

	/**
	 * The listener is told after pages were added or removed and after the current page changed.
	 */
	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull Runnable listener) {
		listeners.remove(listener);
	}

	private void fireChanged() {
		// A copy, so a listener may remove itself while being told.
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}

	/**
	 * @return the page after the given one, or null for the last page or a page not in the list
	 */
	@Nullable
	public WizardPage getNext(@Nullable WizardPage page) {
		for (int index = pages.indexOf(page) + 1; index > 0 && index < pages.size(); index++) {
			if (!skipped.contains(pages.get(index))) {
				return pages.get(index);
			}
		}
		return null;
	}

	/**
	 * @return the page before the given one, or null for the first page or a page not in the list
	 */
	@Nullable
	public WizardPage getPrevious(@Nullable WizardPage page) {
		for (int index = pages.indexOf(page) - 1; index >= 0; index--) {
			if (!skipped.contains(pages.get(index))) {
				return pages.get(index);
			}
		}
		return null;
	}

	/**
	 * @return the page's control, created in the attached content area on the first call
	 */
	@NotNull
	public Control getControl(@NotNull WizardPage page) {
		Control control = controls.get(page);
		if (control == null || control.isDisposed()) {
			control = page.createControl(Assertions.checkNotNull(parent));
			controls.put(page, control);
		}
		return control;
	}
}
