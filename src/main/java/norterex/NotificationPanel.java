/*
 * Shows one notification at a time in a single container composite. setNotifications stores a copy
 * of the list. refresh sorts that copy, settles the selected item, rebuilds the container's only
 * child through createItem, and then resize stores a preferred size. The container is assigned
 * only by a queued task after createControl, so lists set before that are kept and shown then.
 * PanelListener, the arrow buttons and ScrollAnimation share the fields selected, notifications
 * and container, and they call moveSelection and resize. An item with a positive delay schedules
 * ScrollAnimation, which shrinks the panel.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NotificationPanel {

	final NotificationManager manager;
	@NotNull
	List notifications;
	/**
	 * Item currently shown. It is null before the first refresh and may hold an item no longer in
	 * the list, which refresh then replaces.
	 */
	Notification selected;
	/**
	 * Null until the queued task in createControl runs. While it is null or disposed,
	 * setNotifications only records the list.
	 */
	Composite container;

	public NotificationPanel(@NotNull NotificationManager manager) {
		notifications = Collections.emptyList();
		this.manager = manager;
	}

	@NotNull
	public Control createControl(@NotNull Composite parent) {
		// createControl is meant to be called once: a second call after the container is set fails
		// this check.
		Assertions.check(container == null);
		final Composite theContainer = new Composite(parent, 2048);
		ThemeHelper.setSkinClass("notification", theContainer);
		theContainer.setBackgroundMode(2);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		theContainer.setLayout(layout);
		PanelListener listener = new PanelListener(this);
		// The same PanelListener handles event types 37, 12, 6 and 5; PanelListener describes what
		// each type does.
		theContainer.addListener(37, listener);
		theContainer.addListener(12, listener);
		theContainer.addListener(6, listener);
		theContainer.addListener(5, listener);
		theContainer.setData("MouseWheel", listener);
		// container is set only when this queued task runs, and the list recorded so far is then
		// replayed through setNotifications.
		UiThread.asyncExecUnlessDisposed(() -> {
			container = theContainer;
			setNotifications(notifications);
		}, theContainer);
		return theContainer;
	}

	/**
	 * Always copies the incoming list, so sorting here never reorders the caller's list. When the
	 * count changed, the current selection is passed to refresh, which reports it to the view's
	 * onSelect and keeps it if it is still present. When the count is unchanged, null is passed.
	 * An empty list hides the container without building anything.
	 */
	public void setNotifications(@NotNull List notifications) {
		// Sizes are compared before the field is replaced; only a change in count is treated as
		// new items.
		boolean newItems = this.notifications.size() != notifications.size();
		this.notifications = new ArrayList(notifications);
		if (container == null || container.isDisposed()) {
			return;
		}
		if (notifications.isEmpty()) {
			container.setVisible(false);
		} else {
			refresh(newItems ? selected : null);
		}
	}

	/**
	 * Moves the selection one place forward for a positive direction or one place back for a
	 * negative one. It does nothing at either end or for zero. If selected is not in the list,
	 * indexOf gives -1, so a forward step shows item 0 and a backward step does nothing. Example:
	 * with 3 items and index 2, direction 1 is ignored and direction -1 refreshes with item 1.
	 */
	void moveSelection(int direction) {
		int selectedIndex = notifications.indexOf(selected);
		if (selectedIndex < notifications.size() - 1 && direction > 0) {
			refresh((Notification) notifications.get(selectedIndex + 1));
		} else if (selectedIndex > 0 && direction < 0) {
			refresh((Notification) notifications.get(selectedIndex - 1));
		}
	}

	/**
	 * Requires a non-null container and a non-empty list, because it reads element 0. It sorts the
	 * list, settles selected, replaces the item view, resizes and shows the container, and for a
	 * positive delay it schedules ScrollAnimation.
	 */
	private void refresh(@Nullable Notification firstIfPossible) {
		final ItemHandler view = manager.getView();
		// items with a display timeout first, then items not ready yet, then by severity and title
		// @formatter:off
		notifications.sort((left, right) -> { 
			boolean il = ((Notification)left).getDelayDays() > 0;
			boolean ir = ((Notification)right).getDelayDays() > 0;
			if (il != ir) {
				return il ? -1 : 1;
			}
			boolean leftReady = view.isReady((Notification)left);
			if (leftReady != view.isReady((Notification)right)) {
				return leftReady ? 1 : -1;
			}
			// Ordinal order follows the declaration order of Severity2, so ERROR sorts before
			// WARNING, which sorts before INFO.
			int comparison = Comparisons.compareInts(((Notification)left).getSeverity().ordinal(), 
					((Notification)right).getSeverity().ordinal());
			if (comparison != 0) {
				return comparison;
			}
			// verifyContextActions supplies the string shown as the title in createItem, so ties
			// fall back to the natural String order of that string.
			return ((Notification)left).verifyContextActions().compareTo(((Notification)right).verifyContextActions());
		});
		// @formatter:on
		if (firstIfPossible != null) {
			// The outgoing selection is reported to the view through onSelect before it is
			// replaced.
			if (selected != null) {
				view.onSelect(selected);
			}
			selected = firstIfPossible;
		}
		final Notification first = (Notification) notifications.get(0);
		// Falls back to the first sorted item when nothing is selected or when the selection has
		// dropped out of the list.
		if (selected == null || !notifications.contains(selected)) {
			selected = first;
		} else if (selected.getDelayDays() == 0 && first.getDelayDays() > 0) {
			selected = first;
		}
		// Redraw is suspended while the old child is disposed and the new one is built, and it is
		// restored in finally even if building throws.
		container.setRedraw(false);
		try {
			Control[] children = container.getChildren();
			// A single existing child is the previous item view; it is disposed before createItem
			// adds the replacement.
			if (children.length == 1) {
				children[0].dispose();
			}
			createItem(selected, container);
			container.layout();
			resize();
		} finally {
			container.setRedraw(true);
		}
		container.setVisible(true);
		// The delay value is multiplied by 1000 for timerExec, so a value of 3 schedules
		// ScrollAnimation after 3000 ms.
		int delaySeconds = selected.getDelayDays();
		if (delaySeconds > 0) {
			// The animation is bound to this item and stops itself if the selection has moved on
			// by the time it runs.
			Notification selectedAtCallTime = selected;
			UiThread.timerExec(delaySeconds * 1000, new ScrollAnimation(this, selectedAtCallTime));
		}
	}

	final void resize() {
		Point point = Layouts.computeSizeDefault(container);
		int minWidth = point.x;
		int maxWidth = 300 * DpiUtil.getDpiFactor(container);
		if (point.x > maxWidth) {
			// The layout height is recomputed for a width of 300 times the DPI factor whenever the
			// natural width exceeds that value.
			point = container.computeSize(maxWidth, -1); // adjust layout height to fit
		}
		point.x = Math.max(point.x, minWidth);
		Layouts.storePreferredSize(container, point);
		// Laying out the parent applies the preferred size that was just stored.
		container.getParent().layout();
	}

	/**
	 * Builds one item view: a left grid with the severity icon and the previous/next buttons, and
	 * a main grid with the title, a close label and the rendered details. maxWidth is shared by
	 * the title and the details, so the text column's grow minimum is the widest single word found
	 * in either of them.
	 */
	private void createItem(@NotNull Notification notification, @NotNull Composite parent) {
		StyledTextBuilder textBuilder = new StyledTextBuilder();
		// render fills the builder that later supplies the plain text and the style ranges of the
		// details.
		notification.render(textBuilder);
		Composite notificationContainer = WidgetFactory.createOutlinedComposite(parent);
		ThemeHelper.setSkinClass("inherit", notificationContainer);
		Label icon = new Label(notificationContainer, 0);
		icon.setImage(iconFor(notification));
		final Button previous = new Button(notificationContainer, 8404996);
		final Button next = new Button(notificationContainer, 8519684);
		// One listener serves both arrows and tells them apart by the event's widget.
		Listener scroller = (Event event) -> {
			if (event.widget == previous) {
				moveSelection(-1);
			} else if (event.widget == next) {
				moveSelection(1);
			}
		};
		previous.addListener(13, scroller);
		next.addListener(13, scroller);
		// This is -1 when the notification is not in the list, and then both arrows are hidden.
		int itemIndex = notifications.indexOf(notification);
		boolean hasPrevious = itemIndex > 0;
		boolean hasNext = itemIndex >= 0 && itemIndex < notifications.size() - 1;
		// Arrows are hidden only when neither direction is possible; at either end, the arrow that
		// can't be used is disabled instead.
		if (hasPrevious || hasNext) {
			previous.setEnabled(hasPrevious);
			next.setEnabled(hasNext);
		} else {
			previous.setVisible(false);
			next.setVisible(false);
		}
		GridLayoutHelper leftOptions = new GridLayoutHelper(notificationContainer);
		leftOptions.addColumnScaled();
		leftOptions.addColumnWeighted();
		leftOptions.addColumnScaled();
		leftOptions.placeFull(icon, leftOptions.addRowFixed(), 0, 1, 3, false, false, false, false);
		leftOptions.addColumnFixed();
		int leftOptionsButtonsRow = leftOptions.addRowFixed();
		leftOptions.place(previous, leftOptionsButtonsRow, 0);
		leftOptions.place(next, leftOptionsButtonsRow, 2);
		String title = notification.verifyContextActions();
		if (notifications.size() > 1) {
			// With several items the title gets a 1-based position prefix, so the second of five
			// items reads "2/5: " followed by the title.
			title = itemIndex + 1 + "/" + notifications.size() + ": " + title;
		}
		int[] maxWidth = new int[1];
		final Control titleControl = createTitle(title, maxWidth, notificationContainer);
		Control closeButton = createCloseButton(selected, notificationContainer);
		closeButton.setVisible(notification.isDismissable());
		Control details = createDetails(notification, textBuilder, maxWidth, notificationContainer);
		GridLayoutHelper options = GridLayoutHelper.createGrid(notificationContainer);
		options.addColumnScaled();
		options.addColumnMargin();
		// The text column cannot shrink below the widest word measured in the title and the
		// details.
		options.addColumnGrow(maxWidth[0]);
		options.addColumnMargin();
		options.addColumnScaled();
		int rtrd = options.addRowFixed();
		options.place(titleControl, rtrd, 2);
		options.placeWithFlags(closeButton, rtrd, 4, true, true, false, true);
		options.addColumnFixed();
		options.placeSpan(details, options.addRowFixed(), 2, 1, 3);
		options.addSectionGapRow();
		// The left grid spans from the title row down to the last row, so the icon and arrows sit
		// beside every row of the main grid.
		options.placeGridFull(leftOptions, rtrd, 0, options.lastRowIndex() - rtrd + 1, 1, true, true, false, false);
	}

	private Image iconFor(Notification notification) {
		// ERROR and WARNING each get their own icon; every other severity, INFO included, gets the
		// info icon.
		switch (notification.getSeverity()) {
		case ERROR:
			return IconRegistry.getErrorIcon();
		case WARNING:
			return IconRegistry.getWarningIcon();
		default:
			return IconRegistry.getInfoIcon();
		}
	}

	private Control createCloseButton(Notification notification, Composite parent) {
		Label result = new Label(parent, 0);
		result.setImage(IconRegistry.getErrorSmallIcon());
		result.setCursor(UiThread.getSystemCursor(21));
		// On event type 4 the label logs the click and calls createListener on the item it was
		// built for, which is the selected one.
		result.addListener(4, event -> {
			NotificationManagerImpl.LOG.info("Close button clicked " + notification);
			notification.createListener();
		});
		return result;
	}

	/**
	 * Returns the StyledText, but callers place its wrapper composite in the grid. The text is
	 * first laid out with one word per line to raise maxWidth[0] to the widest word. The real text
	 * is then set, with a width hint capped at 400 times the DPI factor while the container's
	 * preferred size is cached.
	 */
	private StyledText createTextWidget(String text, @Nullable StyledTextBuilder builder, Font textFont, int[] maxWidth,
			Composite parent) {
		Composite container = WidgetFactory.createOutlinedComposite(parent);
		ThemeHelper.setSkinClass("inherit", container);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);
		StyledText result = new StyledText(container, 72);
		result.setBackground(container.getBackground());
		ThemeHelper.setSkinClass("inherit", result);
		result.setCaret(null);
		result.setFont(textFont);
		// Style ranges are computed once and applied again after each setText, because the text is
		// replaced twice.
		StyleRange[] styles = builder != null ? builder.getStyleRanges(result) : null;
		result.setText(text.replace(' ', '\n')); // one word per line to get the widest word as maxWidth
		if (styles != null) {
			result.setStyleRanges(styles);
		}
		maxWidth[0] = Math.max(Layouts.computeSizeDefault(result).x, maxWidth[0]);
		result.setText(text);
		if (styles != null) {
			result.setStyleRanges(styles);
			builder.applyBullets(result);
		}
		int desiredWidth = Layouts.computeSizeDefault(result).x;
		GridData textLayout = new GridData(4, 4, true, true);
		// Example: at DPI factor 2, a text 1000 pixels wide gets a hint of 800.
		textLayout.widthHint = Math.min(desiredWidth, 400 * DpiUtil.getDpiFactor(result));
		result.setLayoutData(textLayout);
		Layouts.cachePreferredSize(container);
		// The hint is cleared once the preferred size has been cached.
		textLayout.widthHint = -1;
		return result;
	}

	private Control createTitle(String text, int[] maxWidth, Composite parent) {
		// Titles get no builder, so they have no styles or bullets.
		StyledText result = createTextWidget(text, null, UiThread.getEventQueue().getDefaultFont(), maxWidth, parent);
		return result.getParent();
	}

	private Control createDetails(Notification notification, StyledTextBuilder builder, int[] prefWidth,
			Composite parent) {
		String text = builder.toPlainText();
		StyledText result = createTextWidget(text, builder, UiThread.getEventQueue().getDefaultFont(), prefWidth, parent);
		Listener linkListener = (Event event) -> {
			// A button-1 event of type 4 finds the link under the pointer and passes it to the
			// item's handleResponse; a click off a link does nothing.
			if (event.type == 4 && event.button == 1) {
				String link = LinkListener.linkAt(result, event.x, event.y);
				if (link != null) {
					NotificationManagerImpl.LOG.info("Link " + link + " clicked for " + notification);
					notification.handleResponse(link);
				}
			} else if (event.type == 16) {
				result.setSelection(0);
			}
		};
		result.addListener(16, linkListener);
		result.addListener(4, linkListener);
		return result.getParent();
	}

}
