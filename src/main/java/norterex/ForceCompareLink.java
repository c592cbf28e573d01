package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Panel displaying "Force compare" link.
 */
public final class ForceCompareLink implements Listener, VisibilityListener {

	/** Link displayed on this panel. */
	private Link link;
	/** Owning compare preview. */
	final ComparePreview owner;

	/**
	 * Creates new panel which displays "Force compare" link and handles user
	 * clicks.
	 *
	 * @param owner
	 *            compare preview
	 */
	public ForceCompareLink(ComparePreview owner) {
		this.owner = owner;
	}

	/**
	 * Creates control displaying "Force compare" link.
	 *
	 * @param parent
	 *            container for link
	 * @return created control
	 */
	public Control createControl(Composite parent) {
		link = new Link(parent, SWT.NONE);
		DpiUtil.initLinkForeground(link);
		link.setText("<a>Force Compare</a>");
		Layouts.cachePreferredSize(link);
		// Hidden until the preview reports binary or identical content.
		link.setVisible(false);
		link.addListener(SWT.Selection, this);
		return link;
	}

	@Override
	public void setVisible(boolean visible) {
		link.setVisible(visible);
	}

	@Override
	public void handleEvent(Event event) {
		// The link hides itself at once, then a comparison is requested and the current file
		// reloads.
		link.setVisible(false);
		owner.requestScroll();
	}
}
