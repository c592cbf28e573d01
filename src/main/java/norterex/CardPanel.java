package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A container whose child elements (cards) are represented as an 
 * imbricate pile of cards with only the top card completely visible.
 * A certain card may be manually or automatically selected as the
 * visible card.
 * 
 */
public final class CardPanel extends Composite
{
	private final boolean horizontalFill;
	private final boolean verticalFill;
	private final boolean horizontalGrab;
	private final boolean verticalGrab;
	private CardLayout cardLayout;
	private CardListener cardListener;

	/**
	 * Creates a new <code>CardPanel</code> with the given parent.
	 * 
	 */
	public CardPanel(final @NotNull Composite parent)
	{
		this(true, true, true, true, parent);
	}

	/**
	 * Creates a new <code>CardPanel</code> with the given properties and parent.
	 * 
	 */
	public CardPanel(
		final boolean horizontalFill,
		final boolean verticalFill,
		final boolean horizontalGrab,
		final boolean verticalGrab,
		final @NotNull Composite parent)
	{
		// The four flags only shape how layoutCard places each card inside the client area.
		super(parent, SWT.NONE);
		this.horizontalFill = horizontalFill;
		this.verticalFill = verticalFill;
		this.horizontalGrab = horizontalGrab;
		this.verticalGrab = verticalGrab;
		setCardLayout(new DefaultCardLayout(this));
	}

	public CardLayout getCardLayout()
	{
		return cardLayout;
	}

	/**
	 * Replaces both the card layout and the SWT layout; the current card is kept by the old layout
	 * only.
	 */
	void setCardLayout(final CardLayout cardLayout)
	{
		this.cardLayout = cardLayout;
		setLayout(cardLayout);
	}

	/**
	 * Returns the currently shown child.
	 * 
	 */
	public @Nullable Control getCurrentCard()
	{
		return cardLayout.getCurrent();
	}

	/**
	 * Sets the listener for card events.
	 * 
	 */
	public void setCardListener(final CardListener cardListener)
	{
		this.cardListener = cardListener;
	}

	/**
	 * Shows the given child, or null to make the panel blank.
	 * 
	 */
	public void showCard(final @Nullable Control control)
	{
		// Only direct children may be shown.
		if (control != null)
			Assertions.check(control.getParent() == this);

		final Control oldCurrent = getCurrentCard();
		// Set even when unchanged, which also stops the layout from auto-picking a card.
		cardLayout.setCurrent(control);

		// Showing the same card again neither re-lays out nor notifies the listener.
		if (oldCurrent == control)
			return;

		layout();

		// The listener is told about null too, when the panel is blanked.
		if (cardListener != null)
			cardListener.cardShown(control);
	}

	/**
	 * Layoutizes the given card.
	 * 
	 */
	final void layoutCard(
		final Control card,
		final Rectangle clientArea,
		final Point defaultSize)
	{
		Layouts.setBoundsAligned(
			card,
			defaultSize.x, defaultSize.y,
			clientArea.x, clientArea.y,
			clientArea.width, clientArea.height,
			horizontalFill, verticalFill,
			horizontalGrab, verticalGrab);
	}

	/**
	 * Always the card layout, so a layout set by other means is not reported.
	 */
	@Override
	public Layout getLayout()
	{
		return getCardLayout();
	}
}
