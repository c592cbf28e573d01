/*
 * Shows a floating callout over an editor pane that explains where a block of blamed lines came
 * from. It holds a heading and message chosen from the change type, a confidence line coloured by
 * priority, an optional short preview of the earlier content, a button that runs a supplied
 * action, and a close icon. showBlameFor fills the text and the preview lists and records the line
 * range. updateLayout then sizes the preview pane, and layoutComponents places the children,
 * builds the callout-shaped region and calls positionPopup. updatePosition maps the tracked lines
 * into parent coordinates and shows the popup, or hides it when the lines are scrolled out of
 * view.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlamePopup {
	private final TextEditorPane viewer;
	private final Composite container;
	private final Button openButton;
	private final StyledText messageText;
	private final Label closeLabel;
	private final Label previewLabel;
	private final TextEditorPane previewViewer;
	private SourcedPath previewLocation;

	/**
	 * Maps a priority to its colour spec, where null means not evaluated. Any priority other than
	 * high or low throws RegistrationException, and the message builder in showBlameFor does the
	 * same.
	 */
	public static ColorSpec confidenceColor(@Nullable Priority confidence) {
		if (confidence == null) return BlameColors.noneConfidence;
		if (confidence == Priority.high) return BlameColors.highConfidence;
		if (confidence == Priority.low) return BlameColors.lowConfidence;
		throw new RegistrationException();
	}
	/**
	 * Fills a size-by-size circle at x, y in the resolved confidence colour. Antialiasing is
	 * switched on for a smooth edge, and the previous setting is restored in finally even if
	 * resolving the colour throws.
	 */
	public static void paintConfidenceDot(Priority confidence, int x, int y, int size, GC gc,
	                                      Control forControl) {
		int oldAntialias = gc.getAntialias();
		gc.setAntialias(SWT.ON);
		try {
			Color dotColor = ColorSpec.resolve(confidenceColor(confidence), forControl);
			gc.setBackground(dotColor);
			gc.fillOval(x, y, size, size);
		} finally {
			gc.setAntialias(oldAntialias);
		}
	}

	/**
	 * Preview lines and their annotations, kept parallel index by index. showBlameFor replaces
	 * them with fresh lists rather than clearing them.
	 */
	private List previewTexts = new ArrayList();
	private List previewAnnotations = new ArrayList();
	/**
	 * Line range of the current change in the viewer; updatePosition reads it to anchor the popup.
	 */
	private int startLine;
	private int endLine;
	/**
	 * Right and bottom edge of the laid-out content in container coordinates, with spacing
	 * included; the arrow hangs below contentBottom.
	 */
	private int contentBottom;
	private int contentRight;
	private int arrowSize;
	private int[] arrowPolygon;
	/**
	 * Arrow target and horizontal clamp bounds, all relative to the parent composite, set by
	 * updatePosition and read by positionPopup. They start at zero, so positioning before the
	 * first updatePosition puts the popup's left edge at 0.
	 */
	private int anchorX;
	private int anchorY;
	private int minX;
	private int maxX;
	/**
	 * Records whether the current blame has an origin to explain, separately from the container's
	 * visibility, which setVisible controls.
	 */
	private boolean showing = false;
	private boolean showPreview = true;
	/**
	 * Set by a display-wide FocusOut filter to whether the widget losing focus is the viewer's
	 * StyledText.
	 */
	boolean mouseInViewer = false;

	public BlamePopup(UiAction action, Composite parent,
	                  TextEditorPane viewer, BlameColorScheme ledger,
	                  BackgroundProvider backgroundProvider, ThemeColors2 themeColors,
	                  MonospaceFontSetting fontSetting) {
		this.viewer = viewer;
		container = new Composite(parent, SWT.NONE);
		// moveAbove(null) raises the container to the top of its siblings' z-order, so it draws
		// over the editor.
		container.moveAbove(null);
		openButton = ActionWidgets.createButton(new FocusRestoringAction(this, action.getName(), action, viewer), container);
		// pack gives the button its preferred size, which layoutComponents needs when it places
		// the message to the right of the button.
		openButton.pack();

		final Display display = openButton.getDisplay();
		final Listener listener = new Listener() {
			public void handleEvent(Event event) {
				mouseInViewer = event.widget == viewer.getStyledText();
			}
		};
		// The filter receives FocusOut events for every widget on the display. It is removed when
		// the button is disposed, so it does not outlive the popup.
		display.addFilter(SWT.FocusOut, listener);
		openButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				display.removeFilter(SWT.FocusOut, listener);
			}
		});
		// When the action's properties change, its name is copied into the button again. The
		// preview label quotes the button text, so the label and the whole layout are recomputed.
		action.addPropertyListener((PropertyListener) property -> {
			openButton.setText(action.getName());
			openButton.pack();
			updatePreviewLabel();
			layoutComponents();
		});

		messageText = new StyledText(container, SWT.MULTI);
		messageText.setEditable(false);
		messageText.setFont(UiThread.getEventQueue().getSystemFont());

		previewLabel = new Label(container, SWT.NONE);
		previewLabel.setFont(UiThread.getEventQueue().getSystemFont());
		previewLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLACK));

		previewViewer = createPreviewViewer(ledger, backgroundProvider, themeColors, fontSetting, container);

		closeLabel = new Label(container, SWT.NONE);
		closeLabel.setImage(IconRegistry.getErrorSmallIcon());
		closeLabel.setCursor(UiThread.getSystemCursor(SWT.CURSOR_HAND));
		// Clicking the close icon clears showing as well as hiding the popup, so isShowing reports
		// it as dismissed.
		closeLabel.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				showing = false;
				setVisible(false);
			}
		});
		closeLabel.pack();

		// Each region set by layoutComponents only disposes its predecessor, so the last region is
		// disposed here together with the container.
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				Region region = container.getRegion();
				if (region != null) region.dispose();
			}
		});

		// Draws the callout outline. arrowPolygon is inset by one pixel on the right and bottom so
		// the line falls inside the clipping region.
		container.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				GC gc = event.gc;
				gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
				if (arrowPolygon != null) {
					gc.drawPolygon(arrowPolygon);
				}
			}
		});

		// Initial layout with an empty preview. The container is placed at the origin first, and
		// layoutComponents then moves it through positionPopup.
		updateLayout();
		container.setLocation(0, 0);
		layoutComponents();

		// The children take the container's background so they appear transparent on it.
		Color transparentColor = container.getBackground();
		messageText.setBackground(transparentColor);
		previewLabel.setBackground(transparentColor);
		closeLabel.setBackground(transparentColor);
	}

	public boolean isShowing() {
		return showing;
	}

	public void updatePosition() {
		if (container.isDisposed()) return;

		int startLine = this.startLine;
		int endLine = this.endLine;

		int startPixel = viewer.getLinePixel(startLine);
		int endPixel = viewer.getLinePixel(endLine);

		// Hides the popup when the last line lies above the viewport (negative pixel) or the first
		// line lies below the viewport's bottom.
		if (endPixel < 0 || startPixel > viewer.getComposite().getSize().y) {
			setVisible(false);
			return;
		}

		Composite viewerComposite = viewer.getComposite();
		// The target is four fifths across the viewer, at the top of the first line clamped to 0.
		// For example, a 500-pixel-wide viewer gives x = 400 in viewer coordinates.
		Point target = viewerComposite.toDisplay(viewerComposite.getSize().x * 4 / 5, Math.max(0, startPixel));

		Point viewerLoc = viewerComposite.toDisplay(0, 0);
		Point viewerRightEdge = viewerComposite.toDisplay(viewerComposite.getSize().x, 0);
		// Positions pass through display coordinates into the parent's system, because the
		// container is a child of parent and not of the viewer.
		Point parentLoc = container.getParent().toDisplay(0, 0);

		anchorX = target.x - parentLoc.x;
		anchorY = target.y - parentLoc.y;
		minX = viewerLoc.x - parentLoc.x;
		maxX = viewerRightEdge.x - parentLoc.x;

		positionPopup();

		setVisible(true);
	}

	public void setVisible(boolean visible) {
		// Does nothing when the container is disposed or already in the requested state. Otherwise
		// it repositions after toggling, so a popup shown again uses the latest anchor.
		if (container.isDisposed() || container.getVisible() == visible) return;

		container.setVisible(visible);
		positionPopup();
	}
	public void showBlameFor(BlameModel blameModel) {
		AnnotationMode viewMode = blameModel.getViewMode();
		// Content is built only in blame or blameOrigin mode, with matching origin line positions
		// and a non-null origin change. Every other case clears showing and showPreview and leaves
		// the widgets unchanged.
		if (container.isDisposed() || viewMode != AnnotationMode.blame
			&& viewMode != AnnotationMode.blameOrigin) {
			showing = false;
			showPreview = false;
			return;
		}

		OriginKey originCandidate = blameModel.getOriginCandidate();
		if (!blameModel.getBlameLinePosition().equals(blameModel.getOriginLinesMatch())) {
			showing = false;
			showPreview = false;
			return;
		}

		Change change = originCandidate != null ? originCandidate.getOrigin() : null;
		if (change == null) {
			showing = false;
			showPreview = false;
			return;
		}

		ChangeMode changeType = change.getType();
		String heading;
		String message;
		if (changeType == ChangeMode.SIMILARITY) {
			heading = "Moved";
			message = "Lines have possibly been moved over from somewhere else";
		} else if (changeType == ChangeMode.IN_PLACE) {
			heading = "Changed in-place";
			message = "Lines have possibly been changed in-place";
		} else if (changeType == ChangeMode.CREATION) {
			heading = "Appeared here";
			message = "Lines first appeared at this position";
		} else {
			throw new RegistrationException();
		}

		showing = true;
		// The preview is offered only in plain blame mode, and never for CREATION changes.
		showPreview = viewMode == AnnotationMode.blame && change.getType() != ChangeMode.CREATION;

		Priority confidence = blameModel.getOriginConfidence();
		LineRange startLines = change.getCurrent();
		startLine = startLines.getStart();
		endLine = startLines.getEnd();

		// Builds the heading, the message and a confidence line in the confidence colour,
		// separated by single newlines. The result is applied to messageText, which is then sized
		// to its preferred extent.
		StyledTextBuilder textBuilder = new StyledTextBuilder();
		textBuilder.setText(heading);
		textBuilder.ensureTrailingNewlines(1);
		textBuilder.setLinkData(message);
		textBuilder.ensureTrailingNewlines(1);
		textBuilder.setForeground(confidenceColor(confidence));
		if (confidence == null) {
			textBuilder.setLinkData("confidence not evaluated");
		} else if (confidence == Priority.high) {
			textBuilder.setLinkData("single origin, high likelihood");
		} else if (confidence == Priority.low) {
			textBuilder.setLinkData("other possible origins");
		} else {
			throw new RegistrationException();
		}
		textBuilder.applyTo(messageText);
		Point messageSize = messageText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		messageText.setSize(messageSize);

		DiffResult diffResult = blameModel.getOriginContent();
		List previewLines = diffResult != null ? diffResult.getBeforeLines() : null;
		ComparisonContext comparisonContext = blameModel.getOriginLines();
		Change changeSelection = comparisonContext != null ? comparisonContext.getSelection() : null;
		if (previewLines != null && changeSelection != null) {
			LineRange previewLineRange = changeSelection.getBefore();
			int computedRange = previewLineRange.getCursor();
			int previewStartLine = Math.max(0, computedRange - 2);
			int previewEndLine = Math.min(previewLines.size() - 1, computedRange + 2);

			previewLocation = previewLineRange.toKey();
			previewTexts = new ArrayList();
			previewAnnotations = new ArrayList();
			for (int line = previewStartLine; line <= previewEndLine; line++) {
				previewTexts.add(previewLines.get(line));
				// Annotations come from the comparison context's items at the same index as the
				// text line, so both lists stay aligned.
				previewAnnotations.add(comparisonContext.getItems().get(line));
			}
		} else {
			previewTexts = new ArrayList();
			previewAnnotations = new ArrayList();
		}

		// Recomputes the preview content and size, places the children again, and repaints the
		// outline.
		updateLayout();
		layoutComponents();
		container.redraw();
	}

	private void updatePreviewLabel() {
		// The label names the previewed file and its shortened source, and quotes the open
		// button's current text. Otherwise the label is emptied so that pack shrinks it.
		if (showPreview && previewLocation != null) {
			previewLabel.setText("Preview of " + previewLocation.getPath().getName() + "@"
				+ ShortSha.shortenSource(previewLocation.getSource()) + " (" + openButton.getText() + " will take you there)");
		} else {
			previewLabel.setText("");
		}
		previewLabel.pack();
	}

	private void updateLayout() {
		updatePreviewLabel();

		// A hidden preview is fed empty lists, which setPreviewContent turns into a single blank
		// line.
		if (showPreview) {
			setPreviewContent(previewTexts, previewAnnotations);
		} else {
			setPreviewContent(new ArrayList(), new ArrayList());
		}
		previewViewer.reapplyStyle();

		int previewLineCount = previewViewer.getLineCount();
		int previewHeight;
		if (previewLineCount > 0) {
			// Height is the line height times the line count plus the horizontal scrollbar height,
			// plus 5 pixels on Linux. For example, 5 lines of 16 pixels and a 15-pixel bar give
			// 95, or 100 on Linux.
			previewHeight = previewViewer.getStyledText().getLineHeight() * previewLineCount +
				previewViewer.getStyledText().getHorizontalBar().getSize().y +
				(Platform2.isLinux() ? 5 : 0);
		} else {
			previewHeight = 0;
		}

		previewLabel.setVisible(showPreview);

		// The preview width is fixed at 800 pixels, which in turn pushes the close icon and the
		// popup's right edge outward whenever the preview is shown.
		previewViewer.getComposite().setSize(new Point(800, previewHeight));
		previewViewer.getComposite().setVisible(showPreview);
	}
	private void setPreviewContent(List texts, List items) {
		// The viewer never receives empty lists: empty input becomes one blank line with a null
		// annotation. The annotation list must be empty whenever the text list is.
		if (texts.isEmpty()) {
			Assertions.check(items.isEmpty());
			texts = Collections.singletonList("");
			items = Collections.singletonList(null);
		}
		previewViewer.setLines(texts, false, items, null);
	}
	private void layoutComponents() {
		// Spacing is 10 pixels scaled by the DPI factor, for example 20 at factor 2.
		int spacing = 10 * DpiUtil.getDpiFactor(container);

		openButton.setLocation(spacing, spacing);

		Rectangle openButtonBounds = openButton.getBounds();
		messageText.setLocation(openButtonBounds.x + openButtonBounds.width + spacing, spacing);
		Rectangle messageTextBounds = messageText.getBounds();

		// The preview label goes below whichever is lower, the bottom of the button or the bottom
		// of the message text.
		previewLabel.setLocation(openButtonBounds.x, Math.max(messageTextBounds.y + messageTextBounds.height,
			openButtonBounds.y + openButtonBounds.height) + spacing);
		Rectangle previewLabelBounds = previewLabel.getBounds();

		previewViewer.getComposite().setLocation(previewLabelBounds.x, previewLabelBounds.y + previewLabelBounds.height + spacing);
		Rectangle previewContainerBounds = previewViewer.getComposite().getBounds();

		// The close icon's right edge sits at the right edge of the widest content: the message
		// plus spacing, or, with a preview shown, the label or preview pane if either reaches
		// further. Its top aligns with the button.
		closeLabel.setLocation(
			Math.max(messageTextBounds.x + messageTextBounds.width + spacing,
				showPreview ?
					Math.max(previewLabelBounds.x + previewLabelBounds.width, previewContainerBounds.x + previewContainerBounds.width) :
					0)
				- closeLabel.getSize().x,
			openButtonBounds.y);
		Rectangle closeLabelBounds = closeLabel.getBounds();

		contentRight = closeLabelBounds.x + closeLabelBounds.width + spacing;
		// Without a preview, the content ends at the preview label's top, so the empty label takes
		// no room.
		contentBottom = (showPreview ? previewContainerBounds.y + previewContainerBounds.height : previewLabelBounds.y) + spacing;
		arrowSize = 10;

		Region region = new Region();

		// The clip outline is the content rectangle with a triangular arrow centred on the bottom
		// edge, arrowSize high and arrowSize to each side. With contentRight 400 and contentBottom
		// 200, the tip is at (200, 210) and the base runs from x 190 to 210.
		int[] points = new int[]{0, 0, 0, contentBottom,
			contentRight / 2 - arrowSize, contentBottom,
			contentRight / 2, contentBottom + arrowSize,
			contentRight / 2 + arrowSize, contentBottom,
			contentRight, contentBottom,
			contentRight, 0};
		arrowPolygon = new int[]{0, 0, 0, contentBottom - 1,
			contentRight / 2 - arrowSize, contentBottom - 1,
			contentRight / 2, contentBottom + arrowSize - 1,
			contentRight / 2 + arrowSize, contentBottom - 1,
			contentRight - 1, contentBottom - 1,
			contentRight - 1, 0};

		region.add(points);
		Rectangle boundingBox = region.getBounds();
		container.setSize(new Point(boundingBox.width, boundingBox.height));
		// The old region is disposed only after the new one is set, so the container never holds a
		// disposed region.
		Region oldRegion = container.getRegion();
		container.setRegion(region);
		if (oldRegion != null) oldRegion.dispose();

		positionPopup();
	}
	private void positionPopup() {
		// Centres the popup on anchorX, then shifts it left to keep its right edge within maxX,
		// then right so its left edge is at least minX. minX wins when the popup is wider than the
		// viewer. With anchorX 400, contentRight 300 and maxX 500, left starts at 250; the right
		// edge would be 550, so left becomes 200.
		int left = anchorX - contentRight / 2;
		if (left + contentRight > maxX) {
			left = maxX - contentRight;
		}
		if (left < minX) {
			left = minX;
		}

		// Placing the top contentBottom + arrowSize above anchorY puts the arrow tip exactly on
		// the anchor.
		container.setLocation(left, anchorY - contentBottom - arrowSize);
	}

	@NotNull
	private static TextEditorPane createPreviewViewer(BlameColorScheme ledger, BackgroundProvider backgroundProvider,
	                                         ThemeColors2 themeColors, MonospaceFontSetting fontSetting,
	                                         Composite parent) {
		// Change highlighting is switched off in the preview's label provider; the pane allows no
		// selection and uses the configured monospace font.
		DiffLabelProvider previewModel = new DiffLabelProvider(parent, ledger);
		previewModel.showChanges = false;

		TextEditorPane viewer = new PreviewEditorPane(parent, previewModel, backgroundProvider, themeColors,
			true, false, false);

		viewer.setSelectionMode(SelectionMode.NONE);
		viewer.setTextFont(fontSetting.createFont(viewer.getStyledText().getDisplay()));

		return viewer;
	}
}
