/*
 * Draws and manages a custom SWT toolbar whose items sit in an insertion-ordered list placed by a
 * ToolbarLayout. One ToolbarEventListener receives paint and mouse events, and painting and hit
 * testing read the pressed, active, focus and drag state kept in fields here. Added actions get a
 * shared property listener that repaints or relays out the toolbar when they change. An optional
 * overflow button is painted in place of the first item left with no width.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolbarComposite extends Composite {
	static final com.miratra.q.core.prop.IntProperty popupTimeoutDesc = new PopupTimeoutDesc();
	static final com.miratra.q.core.prop.BooleanProperty longClickPopupOnlyDesc = new LongClickPopupOnlyDesc();
	static final com.miratra.q.core.prop.BooleanProperty propDescB = new PopupOnMouseDownProperty();

	/**
	 * These settings are read once when the class loads, so later changes to them are not seen
	 * here.
	 */
	private static final String overflowId = new PopupSymbolProperty().getValue();
	private static final int tintPercent = new SelectionBlendPercentProperty().getValue();

	static final com.miratra.q.core.prop.IntProperty propDescC = new MouseUpDistanceProperty();
	private static final boolean debugToolbar = SystemProps.getBooleanProperty( "toolbar.debug", false );
	/**
	 * On Windows the workaround property defaults to true; paintItems forces antialiasing on only
	 * when this is false.
	 */
	static final boolean antialiasSupported = new AntialiasingWorkaroundProperty().getValue( Platform2.isWindows() );
	private static final boolean newStyle = new CompactToolbarProperty().getValue();

	static final Logger2 logger = LoggerFactory.getLogger( "q.toolbar" );

	final List items = new ArrayList();
	final PropertyListener propertyListener;
	final boolean horizontal;
	final PopupToolbarItem overflowButton;

	boolean showText;

	ToolbarItem pressedItem;
	ToolbarItem activeItem;
	ToolbarItem focusItem;
	Point dragPoint;

	private Color borderColor;
	private Color shadowColor;

	public ToolbarComposite( Composite parent, boolean showPopupSymbol, boolean horizontal ) {
		super( parent, SWT.NO_RADIO_GROUP | SWT.DOUBLE_BUFFERED );
		this.horizontal = horizontal;

		setFont( UiThread.getEventQueue().getSystemFont() );

		// Only toolbars created with showPopupSymbol get a built-in overflow button.
		overflowButton = showPopupSymbol ? new PopupToolbarItem( this, null, overflowId, DialogStrings.appendEllipsis( "Hidden toolbar items" ), null ) : null;
		setLayout( new ToolbarLayout( this, horizontal ) );

		final ToolbarEventListener listener = new ToolbarEventListener( this );
		addListener( SWT.Paint, listener );
		addListener( SWT.MouseEnter, listener );
		addListener( SWT.MouseExit, listener );
		addListener( SWT.MouseMove, listener );
		addListener( SWT.MouseDown, listener );
		addListener( SWT.MouseUp, listener );
		addListener( SWT.MouseHover, listener );

		// Enabled and Selected changes need only a repaint, while icon changes alter item size and
		// need a relayout. Icon text matters only while text is shown. Once the composite is
		// disposed, the next notification clears all items instead.
		propertyListener = (String property) -> {
			if (isDisposed()) {
				clearItems();
				return;
			}
			if ("Enabled".equals(property)) {
				redraw();
			} else if ("Selected".equals(property)) {
				redraw();
			} else if ("icon".equals(property)) {
				layout();
			} else if ("IconText".equals(property)) {
				if (showText) {
					layout();
				}
			}
		};
	}

	public void addSeparator( boolean stretchable ) {
		if ( stretchable ) {
			Assertions.check( horizontal, "Stretching separators are only supported for horizontal toolbars." );
		}
		items.add( new ToolbarSeparator( this, stretchable ) );
	}

	public void addItem( @NotNull UiAction action ) {
		final ActionToolbarItem item = new ActionToolbarItem( this, action );
		items.add( item );
		// This listener keeps the toolbar in step with the action's later changes.
		action.addPropertyListener( propertyListener );
	}

	public void addButton( @NotNull Image icon, @NotNull String toolTip, @Nullable MenuFiller menu ) {
		items.add( new PopupToolbarItem( this, icon, null, toolTip, menu ) );
	}

	public void clearItems() {
		for ( final Iterator iter = items.iterator(); iter.hasNext(); ) {
			final ToolbarItem item = (ToolbarItem)iter.next();
			// Each item is refreshed before it leaves the list. Hover, focus and drag state is
			// then reset, so no removed item stays highlighted.
			item.refresh();
			iter.remove();
		}

		activeItem = null;
		focusItem = null;
		dragPoint = null;
	}

	public void setShowText( boolean showText ) {
		if ( this.showText == showText ) return;
		this.showText = showText;
		layout();
	}

	public void setBorderColor( @Nullable Color color ) {
		this.borderColor = color;
	}

	public void setShadowColor( @Nullable Color shadowColor ) {
		this.shadowColor = shadowColor;
	}

	@Nullable
	final PopupToolbarItem getOverflowButton() {
		// Without a built-in overflow button, a trailing PopupToolbarItem after at least one other
		// item acts as the overflow target. With a built-in button, or when the last item is
		// another kind, this returns null.
		if ( overflowButton == null && items.size() >= 2 ) {
			final ToolbarItem item = (ToolbarItem)CollectionUtils.last( items );
			if ( !( item instanceof PopupToolbarItem ) ) return null;

			return (PopupToolbarItem)item;
		}
		return null;
	}

	void paintItems( Event event ) {
		final int padding = DpiUtil.getDpiFactor( this );

		if ( !antialiasSupported ) {
			event.gc.setAntialias( SWT.ON );
		}

		final Color background = event.gc.getBackground();
		final Color foreground = event.gc.getForeground();
		// Colors created in this call are disposed in the finally block. Colors set through
		// setBorderColor or setShadowColor are used but not disposed here.
		final RGB tooltipForegroundRGB = UiThread.blend( background, foreground, 0.5 );
		final Color tooltipForegroundColor = new Color( background.getDevice(), tooltipForegroundRGB );

		Color actualBorderColor = null;
		Color actualShadowColor = null;

		Color borderColor = this.borderColor;
		// The default border uses blend factor 0.15 toward the foreground on Mac. Elsewhere it
		// blends toward the list selection color by tintPercent, so 20 gives a factor of 0.2.
		if ( borderColor == null ) {
			final RGB borderColorRgb;
			if ( Platform2.isMac() ) {
				borderColorRgb = UiThread.blend( background, foreground, 0.15 );
			} else {
				borderColorRgb = UiThread.blend( background, event.display.getSystemColor( SWT.COLOR_LIST_SELECTION ), ( tintPercent * 0.01d ) );
			}

			actualBorderColor = new Color( background.getDevice(), borderColorRgb );
			borderColor = actualBorderColor;
		}

		Color shadowColor = this.shadowColor;
		if ( shadowColor == null ) {
			final RGB shadowColorRgb;
			// The default shadow blends toward the list selection color with factor 0.8 on Mac and
			// 0.35 elsewhere.
			if ( Platform2.isMac() ) {
				shadowColorRgb = UiThread.blend( background, event.display.getSystemColor( SWT.COLOR_LIST_SELECTION ), 0.8 );
			} else {
				shadowColorRgb = UiThread.blend( background, event.display.getSystemColor( SWT.COLOR_LIST_SELECTION ), 0.35 );
			}

			actualShadowColor = new Color( background.getDevice(), shadowColorRgb );
			shadowColor = actualShadowColor;
		}

		try {
			for ( Iterator it = items.iterator(); it.hasNext(); ) {
				final ToolbarItem item = (ToolbarItem)it.next();
				// The first zero-width item ends painting when the overflow button has width: the
				// button is drawn in its place and later items are skipped. Otherwise zero-width
				// items are just skipped.
				if ( item.width == 0 ) {
					if ( overflowButton != null && overflowButton.width > 0 ) {
						paintItem( overflowButton, padding, tooltipForegroundColor, borderColor, shadowColor, event );
						break;
					}
				} else {
					paintItem( item, padding, tooltipForegroundColor, borderColor, shadowColor, event );
				}
			}
		} finally {
			// The GC colors are restored so later painting in the same event is unaffected.
			event.gc.setBackground( background );
			event.gc.setForeground( foreground );
			tooltipForegroundColor.dispose();

			if ( actualBorderColor != null ) {
				actualBorderColor.dispose();
			}

			if ( actualShadowColor != null ) {
				actualShadowColor.dispose();
			}
		}
	}

	private void paintItem( ToolbarItem item, int padding, Color tooltipForegroundColor, Color borderColor, Color shadowColor, Event event ) {
		// An item highlights only while it is active and enabled. When some item has focus, it
		// must also be that item. During a drag the highlighted item is drawn pressed.
		boolean highlight = item == activeItem && item.isEnabledFor( true );
		if ( focusItem != null ) {
			highlight &= item == focusItem;
		}

		final boolean simulatePress = dragPoint != null && highlight;

		item.paint( event.gc, highlight, simulatePress, padding, tooltipForegroundColor, borderColor, shadowColor );
	}

	@Nullable
	final ToolbarItem findItemAt( int x, int y ) {
		final Point size = getSize();
		// Points outside the composite give null. Items are tested in list order, so the first
		// enabled item containing the point wins, and the overflow button is tested last.
		if ( MathUtil.inRange( 0L, x, size.x ) && MathUtil.inRange( 0L, y, size.y ) ) {
			for ( Iterator it = items.iterator(); it.hasNext(); ) {
				final ToolbarItem item = (ToolbarItem)it.next();
				if ( item.isEnabledFor( false ) && item.contains( x, y ) ) return item;
			}

			if ( overflowButton != null && overflowButton.isEnabledFor( false ) && overflowButton.contains( x, y ) ) return overflowButton;
		}

		return null;
	}

	final int getPadding() {
		return overflowButton != null ? 5 : 2;
	}

	void showMenu( MenuFiller menuFiller, int x, int y ) {
		PopupMenus.showPopup( menuFiller, toDisplay( x, y ), getShell() );
	}

	static void drawVerticalLine( @NotNull GC gc, int x, int top, int bottom ) {
		gc.drawLine( x, top, x, bottom );
	}

	void applyToItems( @NotNull MenuBuilder menu ) {
		// Fills the menu with items from pressedItem onward, stopping before the trailing overflow
		// item from getOverflowButton. If pressedItem is not in the list, nothing is added.
		final PopupToolbarItem overflowButton = getOverflowButton();

		boolean start = false;
		for ( Iterator it = items.iterator(); it.hasNext(); ) {
			final ToolbarItem item = (ToolbarItem)it.next();
			if ( item == overflowButton ) {
				break;
			} else if ( item == pressedItem ) {
				start = true;
			}

			if ( start ) {
				item.fillMenu( menu );
			}
		}
	}

	static boolean isNewStyle() {
		return newStyle;
	}

	static String getOverflowId() {
		return overflowId;
	}

	static boolean isDebug() {
		return debugToolbar;
	}
}
