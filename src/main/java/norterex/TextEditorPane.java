/*
 * Wraps a QStyledText widget as a line-based text pane that pairs every widget line with an entry
 * in lineObjects. It adds a marker control, an optional side stripe bar, per-line background
 * colors and line heights set by an annotator. Subclasses call create() after their own fields are
 * set; it builds the widget through init(), installs resize, focus, dispose, scroll, key and
 * context-menu listeners, and wires an EditorRedrawListener to scroll, lines-changed and caret
 * events. Whole-document loads go through setLines, which rebuilds the text and lineObjects
 * together, clears the undo history, bumps modCount and notifies lines-changed listeners and
 * SourceListeners. Scroll changes reach scroll listeners through fireScrolled, and every scroll
 * event also updates the stripe bar's visible-line selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextEditorPane extends AbstractGutter
  implements DiffDocument, EditorPane, VersionSource, TextView
{
  /**
   * Read once when the class loads; when it is false, setSourceName leaves the content history
   * untouched.
   */
  public static final boolean DEFAULT_FLAG = new SyntaxHighlightingSetting().getValue();

  /**
   * Holds one entry per widget line, kept in step with styledText: getLineCount answers from its
   * size, and setLines replaces it together with the text. Entries may be null, and
   * getVisibleLines skips those.
   */
  final List lineObjects = new ArrayList();
  private final List linesChangedListeners = new ArrayList();
  private final List caretListeners = new ArrayList();
  final List selectionListeners = new ArrayList();
  private final List scrollListeners = new ArrayList();
  final List documentListeners = new ArrayList(1);
  private StyledTextModel selectionController;
  final List lineDecorators = new ArrayList(5);
  private final BackgroundProvider lineMarkers;
  private final ThemeColors2 theme;
  private final boolean hasHorizontalBar;
  private final boolean wrapping;

  QStyledText styledText;
  ChangeColors colors;
  ContentHistory snapshot;
  /**
   * Version counter behind currentToken and isChangedSince; it is raised by setLines and through
   * bumpModCount, and it only grows.
   */
  private long modCount;
  /**
   * Top pixel last reported to scroll listeners; the pixel listeners fire only when the widget's
   * top pixel differs from it. Because it starts at -1, the first such event always fires.
   */
  int lastTopPixel = -1;
  private int indentWidth;
  /**
   * Stays true except during the text replacement in setLines, whose finally block restores it.
   */
  boolean suppressChanges = true;
  private String lineSeparator = "";
  private boolean enabled = true;
  private SelectionMode selectionMode = SelectionMode.CHARACTERS;
  private boolean editable = true;
  private boolean shown = true;
  /**
   * Single slot, filled by saveCaret and emptied by restoreCaret.
   */
  private RectBounds savedState;
  @Nullable
  EditorCallbacks lineAnnotator;
  boolean dirty;
  boolean separatorsChecked;

  /**
   * True when TextUtils.lineEnding finds a nonempty line ending in the given text.
   */
  public static boolean hasLineEnding(String prefix)
  {
    return TextUtils.lineEnding(prefix).length() > 0;
  }

  protected TextEditorPane(@NotNull Composite parent, @NotNull ChangeColors colors, @NotNull BackgroundProvider lineMarkers,
                           @NotNull ThemeColors2 theme)
  {
    // Default form, with the horizontal bar, wrapping and editor flags all on.
    this(parent, colors, lineMarkers, theme, true, true, true);
  }

  protected TextEditorPane(@NotNull Composite parent, @NotNull ChangeColors colors, @NotNull BackgroundProvider lineMarkers,
                           @NotNull ThemeColors2 theme, boolean hasHorizontalBar, boolean wrapping, boolean editor)
  {
    super(parent, theme, editor);
    // Only the settings are stored here; the widget and all its listeners come later from
    // create().
    this.colors = colors;
    this.lineMarkers = lineMarkers;
    this.theme = theme;
    this.hasHorizontalBar = hasHorizontalBar;
    this.wrapping = wrapping;
  }

  /**
   * Builds the widgets through init(), whose create methods and flags the subclasses override and
   * may answer from their own fields. Each subclass therefore calls this once from its constructor,
   * after assigning those fields.
   */
  protected final void create()
  {
    init();
    // An empty widget still has one line, so a single null object keeps lineObjects the same size
    // as the widget's line count.
    lineObjects.add(null);
    DiffRenderer.install(this, theme);
    // One listener serves four event types and dispatches on event.type.
    final Listener resizeListener = new Listener()
    {
      public void handleEvent(Event event)
      {
        switch(event.type)
        {
          case SWT.Resize:
          {
            styledText.redraw();
            // After a resize the side bar width is recomputed from the smaller of total text
            // height and client height, the marker height from the client height, and the stripe
            // bar selection from the lines now visible.
            updateVerticalBar();
            updateHorizontalBar();
            updateScrollPosition();
            break;
          }
          case SWT.Dispose:
          {
            // On dispose the annotator is cleared and the color provider invalidated.
            if(lineAnnotator != null)
              lineAnnotator.clear();
            colors.invalidate();
            break;
          }
          case SWT.FocusIn:
          case SWT.FocusOut:
            // Only the caret line is repainted, with the focus flag true on FocusIn and false on
            // FocusOut, because paintLine colors the caret line according to focus.
            paintLine(getCaretLineIndex(), true, event.type == SWT.FocusIn);
            break;
        }
      }
    };
    styledText.addListener(SWT.Resize, resizeListener);
    styledText.addListener(SWT.FocusIn, resizeListener);
    styledText.addListener(SWT.FocusOut, resizeListener);
    styledText.addListener(SWT.Dispose, resizeListener);
    // The model is built after init(), so styledText already exists.
    selectionController = new NotifyingStyledTextModel(this, styledText);
    // The horizontal bar exists only when the pane was constructed with hasHorizontalBar.
    if(hasHorizontalBar)
      styledText.getHorizontalBar().addSelectionListener(new RedrawOnSelectionAdapter(this));
    styledText.setForeground(theme.getPrimaryColor());
    MarkerControl marker = getMarker();
    marker.setForeground(colors.getSelectionColor());
    marker.setBackground(colors.getSeparatorColor());
    // A single EditorRedrawListener receives scroll, lines-changed and caret events.
    EditorRedrawListener changeListener = new EditorRedrawListener(this);
    addScrollListener(changeListener);
    addLinesChangedListener(changeListener);
    addCaretListener(changeListener);
    // Every scroll event also updates the stripe bar's visible-line selection.
    addScrollListener(new ScrollListener()
    {
      public void scrolled(TextEditorPane editorPane)
      {
        updateScrollPosition();
      }
    });
    attachContentListener();
    attachScrollListeners();
    installContextMenu();
    installKeyListeners();
  }

  @Override
  @NotNull
  protected final Control createContent(@NotNull Composite parent)
  {
    // A vertical bar is requested only when the wrapping flag is set, and a horizontal bar only
    // when hasHorizontalBar is set.
    styledText = new QStyledText(parent, (wrapping ? SWT.V_SCROLL : 0) | (hasHorizontalBar ? SWT.H_SCROLL : 0));
    ModelBackedTextContent.install(styledText);
    WidgetFactory.setEditorKeyBindings(styledText);
    // in an editable text, Tab and Shift+Tab without Ctrl/Alt/Command stay in the text instead of moving the focus
    styledText.addListener(SWT.Traverse, new Listener()
    {
      public void handleEvent(Event event)
      {
        // A read-only text lets Tab traverse focus as usual.
        if(!styledText.getEditable())
          return;
        if((event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS)
           && (event.stateMask & (SWT.COMMAND | SWT.CTRL | SWT.ALT)) == 0)
        {
          // Cancelling the traversal leaves the key to the text.
          event.doit = false;
        }
      }
    });
    LineMarkerBinder.bind(styledText, lineMarkers);
    ThemeHelper.setSkinClass("own", styledText);
    return styledText;
  }

  @Override
  @NotNull
  public final String getLine(int lineIndex)
  {
    return styledText.getLine(lineIndex);
  }

  @Override
  @Nullable
  public final Object getLineObject(int lineIndex)
  {
    // Out-of-range indices, whether negative or at least the list size, give null instead of
    // throwing.
    if(lineIndex >= 0 && lineIndex < lineObjects.size())
      return lineObjects.get(lineIndex);
    return null;
  }

  @Override
  public final int getLineCount()
  {
    // Counts lineObjects, not widget lines; setLines keeps the two equal.
    return lineObjects.size();
  }

  /**
   * Synchronized, as incrementModCount is.
   */
  public final synchronized long getModCount()
  {
    return modCount;
  }

  @Override
  public final void addListener(@NotNull SourceListener listener)
  {
    documentListeners.add(listener);
  }

  @Override
  public final void removeListener(SourceListener listener)
  {
    documentListeners.remove(listener);
  }

  @Override
  public final boolean isChangedSince(@NotNull Object token)
  {
    // The token must be a Long as returned by currentToken; equals boxes modCount, so a token
    // taken before any later bump compares unequal.
    Assertions.check(token instanceof Long);
    return !token.equals(modCount);
  }

  @Override
  @NotNull
  public final Object currentToken()
  {
    // Boxed to a Long holding the current count.
    return modCount;
  }

  @Override
  public final void scrollToCaret()
  {
    if(selectionMode == SelectionMode.NONE)
      throw new RegistrationException();
    selectionController.undo();
  }

  @Override
  public final void redo()
  {
    if(selectionMode == SelectionMode.NONE)
      throw new RegistrationException();
    selectionController.redo();
  }

  @Override
  public final boolean isModified()
  {
    return selectionController.canUndo() && selectionMode != SelectionMode.NONE;
  }

  @Override
  public final boolean hasSelection()
  {
    return selectionController.canRedo() && selectionMode != SelectionMode.NONE;
  }

  @Override
  public final void selectAll()
  {
    styledText.invokeAction(ST.CUT);
  }

  @Override
  public final void copy()
  {
    styledText.invokeAction(ST.COPY);
  }

  @Override
  public final void paste()
  {
    styledText.invokeAction(ST.PASTE);
  }

  @Override
  public final int getLineAtOffset(int offset)
  {
    // Offsets outside the text make the widget throw IllegalArgumentException, which is turned
    // here into -1.
    try
    {
      return styledText.getLineAtOffset(offset);
    }
    catch(IllegalArgumentException e)
    {
      return -1;
    }
  }

  @Override
  public final int getLineLength(int line)
  {
    if(line == styledText.getLineCount())
      return styledText.getCharCount();
    try
    {
      return styledText.getOffsetAtLine(line);
    }
    catch(IllegalArgumentException e)
    {
      return -1;
    }
  }

  @Override
  public final void setCaretLine(int line)
  {
    try
    {
      // An invalid line is ignored silently, leaving caret and scroll as they were.
      int startOffset = styledText.getOffsetAtLine(line);
      styledText.setSelection(startOffset);
      showRange(startOffset, startOffset);
    }
    catch(IllegalArgumentException ignored)
    {
    }
  }

  @Override
  @NotNull
  public final String getSelectionText()
  {
    return styledText.getSelectionText();
  }

  @Override
  public final int getCharCount()
  {
    return styledText.getCharCount();
  }

  @Override
  @NotNull
  public final Point getValue()
  {
    return styledText.getSelection();
  }

  /**
   * The caret's position in pixels, relative to the text widget.
   */
  @Override
  @NotNull
  public final Point getCaretLocation()
  {
    return styledText.getLocationAtOffset(styledText.getCaretOffset());
  }

  @Override
  public final void setSelectionRange(int offset, int endOffset)
  {
    try
    {
      // The widget takes a start and a length, so the end offset is converted: 10 and 14 select 4
      // characters. Bad offsets are ignored.
      styledText.setSelectionRange(offset, endOffset - offset);
      showRange(offset, endOffset);
    }
    catch(IllegalArgumentException ignored)
    {
    }
  }

  @Override
  public final void setText(@NotNull String line)
  {
    // StyledText.insert replaces the current selection, or inserts at the caret when nothing is
    // selected.
    styledText.insert(line);
  }

  @Override
  @NotNull
  public final SelectionMode getDetails()
  {
    return selectionMode;
  }

  @Override
  public final void setMarkerVisible(boolean visible)
  {
    // The marker becomes visible only when the pane is also enabled; see applyEnabledState.
    if(visible == shown)
      return;
    shown = visible;
    applyEnabledState();
  }

  public final void requestFocus()
  {
    styledText.setFocus();
  }

  public final void setTextFont(@Nullable Font font)
  {
    // Drawing is paused while the font changes and the annotator updates for it. The marker is
    // then refreshed, since its width depends on its content.
    styledText.setRedraw(false);
    styledText.setFont(font);
    if(lineAnnotator != null)
      lineAnnotator.update();
    styledText.setRedraw(true);
    refreshColors();
  }

  @NotNull
  public final Font getTextFont()
  {
    return styledText.getFont();
  }

  public final void setRadioStyle(boolean flag)
  {
    // Does nothing once the widget is disposed.
    if(styledText.isDisposed())
      return;
    if(snapshot != null)
    {
      snapshot.detach(this);
      snapshot.attach(this);
    }
    int lineCount = lineObjects.size();
    // Every line is repainted, so lineObjects must match the widget's line count here.
    Assertions.checkEquals(lineCount, styledText.getLineCount());
    for(int i = 0; i < lineCount; i++)
      refreshLine(i);
    styledText.redraw();
    updateVerticalBar();
    // Caret listeners receive the flag unchanged.
    notifyCaretListeners(flag);
  }

  @Nullable
  public String getSourceName()
  {
    return snapshot != null ? snapshot.getSource() : null;
  }

  public void setSourceName(@Nullable String name)
  {
    if(!DEFAULT_FLAG)
      return;
    if(Objects.equals(snapshot != null ? snapshot.getSource() : null, name))
      return;
    // A new history is created only when the name differs from the current one; a null name drops
    // the history.
    snapshot = name != null ? new ContentHistory(name) : null;
    if(snapshot != null)
    {
      // The pane is detached and re-attached to the new history in the same way as in setLines and
      // setRadioStyle.
      snapshot.detach(this);
      snapshot.attach(this);
    }
  }

  public void collectControls(Set controls)
  {
    controls.add(styledText);
  }

  @NotNull
  public final Collection getVisibleLines()
  {
    int startLine = Math.max(styledText.getTopIndex() - 1, 0);
    int clientAreaHeight = styledText.getClientArea().height;
    int endLine = styledText.getLineIndex(clientAreaHeight);
    int lineCount = endLine - startLine + 1;
    if(lineCount < 0)
      return new ArrayList(0);
    // This local list shadows the lineObjects field, which the loop reads through this.
    List lineObjects = new ArrayList(lineCount);
    for(int i = startLine; i <= endLine; i++)
    {
      Object lineObject = this.lineObjects.get(i);
      if(lineObject != null)
        lineObjects.add(lineObject);
    }
    return lineObjects;
  }

  public final void setSelectionMode(@NotNull SelectionMode value)
  {
    if(selectionMode == value)
      return;
    selectionMode = value;
    // Typing is allowed only while the pane is enabled, in CHARACTERS mode and editable;
    // setEditorEnabled and setEditable apply the same rule.
    styledText.setEditable(enabled && value == SelectionMode.CHARACTERS && editable);
    refreshBackground();
  }

  /**
   * Reports the enabled flag.
   */
  public final boolean layoutChildren()
  {
    return enabled;
  }

  public final void setEditorEnabled(boolean flag)
  {
    if(enabled == flag)
      return;
    enabled = flag;
    styledText.setEnabled(flag);
    styledText.setEditable(flag && selectionMode == SelectionMode.CHARACTERS && editable);
    // The background is the active block color only when the pane is enabled and the mode is not
    // NONE.
    styledText.setBackground(colors.getBlockColor(flag && selectionMode != SelectionMode.NONE));
    applyEnabledState();
    refreshAllLines();
  }

  public final boolean isEditable()
  {
    return editable;
  }

  /**
   * Whether the user may type into the pane; the text takes it only while the pane is enabled and
   * selects characters.
   */
  public final void setEditable(boolean flag)
  {
    if(editable == flag)
      return;
    editable = flag;
    styledText.setEditable(enabled && selectionMode == SelectionMode.CHARACTERS && flag);
  }

  @NotNull
  public final QStyledText getStyledText()
  {
    return styledText;
  }

  public final void setTabWidth(int value)
  {
    styledText.setTabs(value);
  }

  /**
   * Returns the widget's tab width.
   */
  public final int verifyContextActions()
  {
    return styledText.getTabs();
  }

  public final void setLines(@NotNull List lines, boolean checkLineEndings, @NotNull List dataObjects,
                             @Nullable EditorCallbacks callbacks)
  {
    // Each line needs one data object, so the two lists must be the same size.
    Assertions.check(lines.size() == dataObjects.size());
    int oldCount = getLineCount();
    // The old text is kept for the LinesChangedEvent fired at the end.
    String[] oldLines = new String[oldCount];
    for(int i = 0; i < oldCount; i++)
      oldLines[i] = getLine(i);
    lineObjects.clear();
    lineObjects.addAll(dataObjects);
    StringBuilder builder = new StringBuilder();
    // With checking, lines are appended as given, each with its own ending.
    if(checkLineEndings)
    {
      String lineEnding = "\n";
      for(int i = 0; i < lines.size(); i++)
      {
        String line = (String)lines.get(i);
        // Every line except the last must end with a newline, and the last must not; any mismatch
        // throws with the index and the total.
        if(i < lines.size() - 1 != LineList.endsWithNewline(line))
          throw new RegistrationException("Invalid line separator at line " + i + " from " + lines.size());
        builder.append(line);
        // The first line's ending, if it has one, becomes the widget's line delimiter; otherwise
        // \n stays.
        if(i == 0)
        {
          String found = LineList.getLineEnding(line);
          if(found.length() > 0)
            lineEnding = found;
        }
      }
      ((DelimitedTextContent)styledText.getContent()).setLineDelimiter(lineEnding);
    }
    else
    {
      // Without checking, each line's ending is trimmed and the current widget delimiter goes
      // between lines, with none after the last, so three lines give text holding two delimiters.
      String lineEnding = styledText.getContent().getLineDelimiter();
      for(int i = 0; i < lines.size(); i++)
      {
        String line = (String)lines.get(i);
        boolean needsNewline = i < lines.size() - 1;
        builder.append(LineList.trimLineEnd(line));
        if(needsNewline)
          builder.append(lineEnding);
      }
    }
    separatorsChecked = checkLineEndings;
    // suppressChanges is false only while the text is replaced and the annotator applied; the
    // finally block restores it even when an exception escapes.
    suppressChanges = false;
    try
    {
      // Recording is on during setText and is switched off again after the history is re-attached.
      if(snapshot != null)
        snapshot.setRecording(true);
      styledText.setText(builder.toString());
      int actual = styledText.getLineCount();
      // The widget must split the built text into exactly as many lines as were given.
      if(lines.size() != actual)
        throw new AssertFailedException("Different line count " + lines.size() + " vs. " + actual);
      if(snapshot != null)
      {
        snapshot.detach(this);
        snapshot.attach(this);
        snapshot.setRecording(false);
      }
      setAnnotatorInternal(callbacks);
    }
    finally
    {
      suppressChanges = true;
    }
    // A loaded document starts with empty undo and redo history.
    selectionController.clearHistory();
    incrementModCount();
    int newCount = getLineCount();
    // Every index is marked as changed, and the event's last argument is true.
    int[] changedIndices = new int[newCount];
    String[] newLines = new String[newCount];
    for(int i = 0; i < newCount; i++)
    {
      newLines[i] = getLine(i);
      changedIndices[i] = i;
    }
    updateScrollPosition();
    LinesChangedEvent event = new LinesChangedEvent(oldLines, changedIndices, newLines, true);
    fireLinesChanged(event);
    Assertions.check(getLineCount() == lines.size());
    // SourceListeners hear of the reset last, after the lines-changed listeners.
    for(SourceListener listener : (List<SourceListener>)documentListeners)
      listener.onReset();
  }

  @Nullable
  public EditorCallbacks getLineAnnotator()
  {
    return lineAnnotator;
  }

  public void setLineAnnotator(@Nullable EditorCallbacks callbacks)
  {
    // Besides swapping the annotator and line heights, this restyles colors and backgrounds.
    setAnnotatorInternal(callbacks);
    reapplyStyle();
  }

  public final void revealRange(int oldPosition, int newPosition)
  {
    int middle = (oldPosition + newPosition) / 2;
    int charOffset = styledText.getOffsetAtLine(Math.min(styledText.getLineCount() - 1, middle));
    styledText.setCaretOffset(charOffset);
  }

  public final void scrollByLines(int lines)
  {
    // The widget clamps the index. lastTopPixel is then set to the result, so the pixel listeners
    // do not report the same scroll again.
    int nextTopLine = styledText.getTopIndex() + lines;
    styledText.setTopIndex(nextTopLine);
    lastTopPixel = getTopPixel();
    fireScrolled();
  }

  public final void syncScrollWith(int offset, TextEditorPane other, int otherOffset)
  {
    // Here the offset arguments are line numbers, since getLineLength gives each line's start
    // offset. The new top pixel puts this pane's line at the same y as the other pane's line: if
    // this line is at y 300 with top pixel 1000 and the other is at y 120, the top pixel becomes
    // 1180 and the line lands at y 120.
    int pixelDelta = styledText.getLocationAtOffset(getLineLength(offset)).y + styledText.getTopPixel() - other.styledText
      .getLocationAtOffset(other.getLineLength(otherOffset)).y;
    styledText.setTopPixel(pixelDelta);
    fireScrolled();
  }

  public final void refreshColors()
  {
    MarkerControl marker = getMarker();
    // The marker width follows its content width, so it is measured again before its colors are
    // reapplied.
    marker.refresh();
    setMarkerWidth(marker.getContentWidth());
    marker.redraw();
    marker.setForeground(colors.getSelectionColor());
    marker.setBackground(colors.getSeparatorColor());
    marker.update();
  }

  public int getIndent()
  {
    return indentWidth;
  }

  public void setIndent(int width)
  {
    if(indentWidth == width)
      return;
    indentWidth = width;
    styledText.redraw();
  }

  public final void reapplyStyle()
  {
    // Reapplies the theme foreground, marker colors and per-line backgrounds; used after the color
    // provider or the annotator changes.
    styledText.setForeground(theme.getPrimaryColor());
    refreshColors();
    refreshBackground();
    styledText.redraw();
  }

  public final void setVerticalBarVisible(boolean flag)
  {
    styledText.getVerticalBar().setVisible(flag);
  }

  /**
   * Shows or hides the horizontal scroll bar; an editor made without one has nothing to change.
   */
  public final void setHorizontalBarVisible(boolean flag)
  {
    if(styledText.getHorizontalBar() != null)
      styledText.getHorizontalBar().setVisible(flag);
  }

  public final int getFirstVisibleLine()
  {
    int topIndex = styledText.getTopIndex();
    // getLinePixel is relative to the client area; when the top line starts below the top edge,
    // part of the line above is showing, so that line counts as first.
    if(styledText.getLinePixel(topIndex) > 0)
      topIndex -= 1;
    return Math.max(0, topIndex);
  }

  public final int getLastVisibleLine()
  {
    int clientHeight = styledText.getClientArea().height;
    // The line under the last pixel row of the client area.
    int idx = clientHeight - 1;
    int topIndex = styledText.getLineIndex(idx);
    return topIndex;
  }

  public final int getTopPixel()
  {
    return styledText.getTopPixel();
  }

  public final int getCaretOffset()
  {
    return styledText.getCaretOffset();
  }

  public final int getLinePixel(int index)
  {
    return styledText.getLinePixel(index);
  }

  public final int getLineHeight(int lineIndex, boolean includeGap)
  {
    return styledText.getVisualLineHeight(lineIndex, includeGap);
  }

  public final int getLinePosition(int line, boolean includeLastLine)
  {
    if(lineAnnotator == null)
    {
      int index = line > 0 ? line * getLineHeight(0, true) : 0;
      if(includeLastLine)
        index -= styledText.getTopPixel();
      return index;
    }
    // With an annotator, heights vary, so the widget's own location is used; a line past the end
    // maps to the bottom of the last line.
    if(includeLastLine)
    {
      if(line >= styledText.getLineCount())
      {
        int endOffset = styledText.getOffsetAtLine(styledText.getLineCount() - 1);
        int ofs = styledText.getLocationAtOffset(endOffset).y + styledText.getLineHeight(endOffset);
        return ofs;
      }
      int offset = styledText.getOffsetAtLine(line);
      int ofs = styledText.getLocationAtOffset(offset).y;
      return ofs;
    }
    // Otherwise the heights of all earlier lines are summed, giving a position from the top of the
    // document.
    int ofsRaw = 0;
    for(int i = 0; i < line; i++)
      ofsRaw += getLineHeight(i, true);
    return ofsRaw;
  }

  public final void setTopPixel(int topPixel)
  {
    // lastTopPixel is read back after the widget clamps the value, so the pixel listeners see no
    // change afterwards.
    styledText.setTopPixel(topPixel);
    lastTopPixel = getTopPixel();
    getMarker().redraw();
    updateScrollPosition();
    refresh();
  }

  @Nullable
  public final Integer findLineAtPixel(int pixel, boolean exact)
  {
    int lineCount = getLineCount();
    // Exact mode asks the widget, whose pixel is relative to the client area, and gives null past
    // the last line.
    if(exact)
    {
      int topIndex = styledText.getLineIndex(pixel);
      if(topIndex >= lineCount)
        return null;
      return topIndex;
    }
    int base = 0;
    for(int i = 0; i < lineCount; i++)
    {
      int lineHeight = styledText.getRenderedLineHeight(i);
      if(base + lineHeight >= pixel)
        return i;
      base += lineHeight;
    }
    return null;
  }

  public final int getLineOffset(int lineIndex)
  {
    Assertions.check(lineIndex >= 0);
    int lineCount = styledText.getLineCount();
    Assertions.check(lineIndex <= lineCount);
    // An index equal to the line count means the end of the text.
    if(lineIndex == lineCount)
      return styledText.getCharCount();
    return styledText.getOffsetAtLine(lineIndex);
  }

  @Nullable
  public final Integer getOffsetAtPoint(@NotNull Point pixel)
  {
    int offset = FontMetricsUtil.offsetAt(styledText, pixel);
    // A negative offset from FontMetricsUtil means no character at that point and is returned as
    // null.
    if(offset < 0)
      return null;
    return offset;
  }

  public final int getMaxScroll()
  {
    // Zero when the text fits: total 1000 and client 400 give 600, while total 300 gives 0.
    return Math.max(0, styledText.getTotalHeight() - styledText.getClientArea().height);
  }

  public final void addLinesChangedListener(@NotNull LinesChangedListener listener)
  {
    linesChangedListeners.add(listener);
  }

  public final void addCaretListener(@NotNull CaretListener2 listener)
  {
    caretListeners.add(listener);
  }

  public void removeCaretListener(CaretListener2 listener)
  {
    caretListeners.remove(listener);
  }

  public final void addScrollListener(ScrollListener listener)
  {
    scrollListeners.add(listener);
  }

  public final void addCaretMovedListener(CaretListener caretListener)
  {
    selectionListeners.add(caretListener);
  }

  public void addFocusListener(FocusListener listener)
  {
    styledText.addFocusListener(listener);
  }

  @NotNull
  public final ChangeColors getStyleProvider()
  {
    return colors;
  }

  public final void setStyleProvider(@NotNull ChangeColors colors)
  {
    this.colors = colors;
    reapplyStyle();
  }

  @NotNull
  public final Rectangle getClientArea()
  {
    return styledText.getClientArea();
  }

  public final void applyMarkers(@Nullable Iterable markers, @Nullable StripeColorProvider colorProvider)
  {
    StripeBar sideBar = getSideBar();
    // Without a side bar the markers are dropped.
    if(sideBar == null)
      return;
    // The bar receives the line count from lineObjects.
    sideBar.setData(lineObjects.size(), markers, colorProvider);
  }

  public final void setLineSeparator(@NotNull String separator)
  {
    // Only stored; the editing methods here join lines with the widget's own delimiter.
    lineSeparator = separator;
  }

  public final void replaceLines(int startLine, int endLine, @NotNull String[] replacementLines)
  {
    // For empty text, the joined replacement is inserted at 0 and there is nothing to remove.
    if(styledText.getCharCount() == 0)
    {
      if(replacementLines.length != 0)
        styledText.replaceTextRange(0, 0, joinLines(replacementLines));
      return;
    }
    // endLine is exclusive: lines from startLine up to endLine minus one are replaced.
    if(replacementLines.length == 0)
    {
      deleteLines(styledText, startLine, endLine);
      return;
    }
    if(startLine == endLine)
    {
      insertLines(startLine, replacementLines);
      return;
    }
    int startCharOffset = styledText.getOffsetAtLine(startLine);
    int endCharOffset = styledText.getOffsetAtLine(endLine - 1) + getLine(endLine - 1).length();
    int removedLength = endCharOffset - startCharOffset;
    styledText.replaceTextRange(startCharOffset, removedLength, joinLines(replacementLines));
  }

  @NotNull
  public final String[] getLines(int fromIndex, int toIndex)
  {
    Assertions.check(fromIndex >= 0);
    Assertions.check(toIndex <= styledText.getLineCount());
    Assertions.check(fromIndex <= toIndex);
    // fromIndex is inclusive and toIndex exclusive; equal indices give an empty array.
    String[] lines = new String[toIndex - fromIndex];
    for(int i = fromIndex; i < toIndex; i++)
      lines[i - fromIndex] = getLine(i);
    return lines;
  }

  public final void addDecorator(@NotNull LineDecorator decorator)
  {
    lineDecorators.add(decorator);
  }

  @NotNull
  public final String getText(int startOffset, int endOffset)
  {
    Assertions.check(startOffset >= 0);
    Assertions.check(endOffset >= 0);
    // The second argument is used as a length, as StyledText.getTextRange takes it, so start plus
    // length must not pass the end of the text.
    Assertions.check(startOffset + endOffset <= styledText.getCharCount());
    return styledText.getTextRange(startOffset, endOffset);
  }

  public final void replaceText(int startOffset, int endOffset, @NotNull String text)
  {
    Assertions.check(startOffset >= 0);
    Assertions.check(endOffset >= 0);
    Assertions.check(startOffset + endOffset <= styledText.getCharCount());
    styledText.replaceTextRange(startOffset, endOffset, text);
  }

  public final int getCaretLineIndex()
  {
    int caretOffset = styledText.getCaretOffset();
    return styledText.getLineAtOffset(caretOffset);
  }

  protected final void moveCaretToOffset(int offset)
  {
    styledText.setCaretOffset(offset);
  }

  public final void revealObject(@NotNull Object lineObject, boolean moveCaret)
  {
    // The lookup uses equals; an object not in lineObjects is ignored.
    int lineIndex = lineObjects.indexOf(lineObject);
    if(lineIndex < 0)
      return;
    int lineStartOffset = styledText.getOffsetAtLine(lineIndex);
    showRange(lineStartOffset, lineStartOffset);
    if(moveCaret)
      moveCaretToOffset(lineStartOffset);
  }

  public final void revealLine(int index, Integer caretLine)
  {
    // The caret moves before the index is checked, so it has already moved even when the check
    // then throws.
    if(caretLine != null)
      moveCaretToOffset(styledText.getOffsetAtLine(caretLine));
    if(index < 0)
      throw new AssertFailedException(String.valueOf(index));
    int lineCount = styledText.getLineCount();
    if(index >= lineCount)
      throw new AssertFailedException(index + " >= " + lineCount);
    int lineStartOffset = styledText.getOffsetAtLine(index);
    showRange(lineStartOffset, lineStartOffset);
  }

  public RectBounds captureState()
  {
    // Captures the top pixel, caret line, caret offset and the widget's absolute bounds.
    int offset = getCaretOffset();
    return new RectBounds(getTopPixel(), getLineAtOffset(offset), offset, DpiUtil.getAbsoluteBounds(styledText));
  }

  public final void saveCaret()
  {
    savedState = captureState();
  }

  public void restoreState(RectBounds state, boolean moveCaret)
  {
    // The fields are read as they stand: lineIndex becomes the top pixel, depth the caret offset,
    // and column the fallback line.
    setTopPixel(state.lineIndex);
    if(moveCaret)
    {
      try
      {
        // The offset is clamped to the text length. If the widget still rejects it, the caret goes
        // to the start of the stored line, or to the end of the text when that line no longer
        // exists.
        styledText.setCaretOffset(Math.min(state.depth, styledText.getCharCount()));
      }
      catch(IllegalArgumentException e)
      {
        styledText.setCaretOffset(state.column < styledText.getLineCount() ?
                                  styledText.getOffsetAtLine(state.column) : styledText.getCharCount());
      }
    }
  }

  public final boolean restoreCaret()
  {
    // One-shot: a saved state is used once and then cleared; with none saved, the result is false.
    if(savedState == null)
      return false;
    restoreState(savedState, true);
    savedState = null;
    return true;
  }

  public final void scrollToLine(int lineIndex)
  {
    int lineStartOffset = styledText.getOffsetAtLine(lineIndex);
    showRange(lineStartOffset, lineStartOffset);
    moveCaretToOffset(lineStartOffset);
  }

  public final void moveCaretToLine(int line)
  {
    // getLineLength returns the line's start offset, so the caret goes to the start of the line.
    moveCaretToOffset(getLineLength(line));
  }

  protected final void showRange(int startOffset, int endOffset)
  {
    // A zero sign filter allows scrolling in either direction.
    revealRangeWithin(startOffset, endOffset, 0);
  }

  protected final void revealRangeWithin(int startOffset, int endOffset, int signFilter)
  {
    Assertions.check(startOffset <= endOffset);
    // Offsets outside the text do nothing.
    if(startOffset < 0 || startOffset > styledText.getCharCount())
      return;
    if(endOffset > styledText.getCharCount())
      return;
    Point startLocation = styledText.getLocationAtOffset(startOffset);
    Point endLocation = styledText.getLocationAtOffset(endOffset);
    // The box runs from the start location to the bottom of the end line and is widened by one
    // average character width so the character at the end offset also shows. It is then padded by
    // 50 pixels on every side.
    endLocation.y += styledText.getLineHeight(endOffset);
    GC gc = new GC(styledText.getDisplay());
    try
    {
      gc.setFont(styledText.getFont());
      double nextAvg = FontMetricsUtil.averageCharWidth(gc.getFontMetrics());
      endLocation.x += nextAvg;
    }
    finally
    {
      gc.dispose();
    }
    startLocation.x -= 50;
    endLocation.x += 50;
    startLocation.y -= 50;
    endLocation.y += 50;
    Rectangle clientArea = styledText.getClientArea();
    int boundsWidth = endLocation.x - startLocation.x;
    int boundsHeight = endLocation.y - startLocation.y;
    boolean changed = false;
    styledText.setRedraw(false);
    try
    {
      int yOffset;
      // A box taller than the view is scrolled so its top reaches the view top, and a smaller one
      // is centred. With client height 400 and a box from 550 to 670, the middle is 610 and the
      // offset 410, which moves the box centre to y 200.
      if(boundsHeight >= clientArea.height)
        yOffset = startLocation.y;
      else
      {
        int middleLine = (startLocation.y + endLocation.y) / 2;
        yOffset = middleLine - clientArea.height / 2;
      }
      if(yOffset != 0)
      {
        // A nonzero filter allows scrolling only in its direction. A move the other way returns at
        // once and skips the horizontal step, while the finally block still restores drawing.
        if(signFilter != 0 && BitUtils.signum(yOffset) != BitUtils.signum(signFilter))
          return;
        int prevTopPixel = styledText.getTopPixel();
        int nextTopPixel = prevTopPixel + yOffset;
        setTopPixel(nextTopPixel);
        if(styledText.getTopPixel() != prevTopPixel)
          changed = true;
      }
      int xOffset;
      // A box wider than the view scrolls so its left edge reaches the view's left; a narrower one
      // aligns its right edge with the view's right.
      if(boundsWidth >= clientArea.width)
        xOffset = startLocation.x;
      else
        xOffset = endLocation.x - clientArea.width;
      if(xOffset != 0)
      {
        int prevHorizontalPixel = styledText.getHorizontalPixel();
        int nextHorizontalPixel = prevHorizontalPixel + xOffset;
        styledText.setHorizontalPixel(nextHorizontalPixel);
        if(styledText.getHorizontalPixel() != prevHorizontalPixel)
          changed = true;
      }
      // Listeners hear only of a position that actually changed after clamping.
      if(changed)
        fireScrolled();
    }
    finally
    {
      styledText.setRedraw(true);
    }
  }

  @Nullable
  ContentHistory getHistory()
  {
    return snapshot;
  }

  public int getDefaultLineHeight()
  {
    return styledText.getLineHeight();
  }

  public Color getSelectionBackground()
  {
    return styledText.getSelectionBackground();
  }

  public final String getLineText(int line)
  {
    int lineCount = styledText.getLineCount();
    // Out-of-range lines give an empty string.
    if(line < 0 || line >= lineCount)
      return "";
    return getLine(line);
  }

  public final String getLineTrailer(int line)
  {
    return styledText.getLineText(line);
  }

  @NotNull
  public final String getLineWithBreak(int line, @Nullable boolean[] portrait)
  {
    // portrait, when given, is reset first and reports whether text was appended after the line.
    if(portrait != null)
      portrait[0] = false;
    int lineCount = styledText.getLineCount();
    if(line < 0 || line >= lineCount)
      return "";
    // The last line has no break after it.
    if(line == lineCount - 1)
      return getLine(line);
    if(portrait != null)
    {
      // With portrait given, the line is followed by what styledText.getLineText returns for it.
      String lineText = styledText.getLineText(line);
      portrait[0] = lineText.length() > 0;
      return getLine(line) + lineText;
    }
    // Without portrait, the raw range from this line's start to the next one's includes the
    // delimiter.
    int start = styledText.getOffsetAtLine(line);
    int end = styledText.getOffsetAtLine(line + 1);
    return styledText.getContent().getTextRange(start, end - start);
  }

  public boolean isTextChanging()
  {
    return dirty;
  }

  public boolean hasFocus()
  {
    return styledText.isFocusControl();
  }

  private void refreshBackground()
  {
    styledText.setBackground(colors.getBlockColor(enabled && selectionMode != SelectionMode.NONE));
    refreshAllLines();
  }

  private void applyEnabledState()
  {
    // The marker shows only when both enabled and shown hold.
    super.setMarkerVisible(enabled && shown);
  }

  void updateScrollPosition()
  {
    int totalHeight = styledText.getTotalHeight();
    int clientAreaHeight = styledText.getClientArea().height;
    StripeBar sideBar = getSideBar();
    if(sideBar == null)
      return;
    // When all the text fits, the stripe bar selects nothing; otherwise it marks the first to the
    // last visible line.
    if(totalHeight <= clientAreaHeight)
      sideBar.setSelection(0, 0);
    else
    {
      int firstVisibleLine = getFirstVisibleLine();
      int lastVisibleLine = getLastVisibleLine();
      sideBar.setSelection(firstVisibleLine, lastVisibleLine);
    }
  }

  private void attachContentListener()
  {
    LineCacheListener listener = new LineCacheListener(this);
    styledText.getContent().addTextChangeListener(listener);
  }

  private void attachScrollListeners()
  {
    final Listener collapsingListener = new Listener()
    {
      public void handleEvent(Event event)
      {
        // Mouse, resize and scroll bar events fire only when the top pixel has moved since the
        // last report.
        int topPixel = styledText.getTopPixel();
        if(lastTopPixel != topPixel)
        {
          lastTopPixel = topPixel;
          fireScrolled();
        }
      }
    };
    // Key events go to a separate TopPixelListener.
    TopPixelListener bucketListener = new TopPixelListener(this);
    styledText.addListener(SWT.MouseDown, collapsingListener);
    styledText.addListener(SWT.MouseMove, collapsingListener);
    styledText.addListener(SWT.MouseUp, collapsingListener);
    styledText.addListener(SWT.KeyDown, bucketListener);
    styledText.addListener(SWT.KeyUp, bucketListener);
    styledText.addListener(SWT.Resize, collapsingListener);
    ScrollBar horizontalBar = styledText.getHorizontalBar();
    // Either bar may be absent, depending on the style flags used in createContent.
    if(horizontalBar != null)
      horizontalBar.addListener(SWT.Selection, collapsingListener);
    ScrollBar verticalBar = styledText.getVerticalBar();
    if(verticalBar != null)
      verticalBar.addListener(SWT.Selection, collapsingListener);
  }

  private void installContextMenu()
  {
    ContextMenuHandler handler = new ContextMenuHandler(this);
    Menu menu = new ContextMenu(styledText.getShell(), handler).getMenu();
    styledText.setMenu(menu);
  }

  private void installKeyListeners()
  {
    CaretMoveListener listener = new CaretMoveListener(this);
    styledText.addListener(3011, listener);
    styledText.addListener(SWT.FocusIn, listener);
  }

  /**
   * Synchronized with getModCount.
   */
  private synchronized void incrementModCount()
  {
    modCount += 1L;
  }

  final void refreshLine(int index)
  {
    if(styledText.isDisposed())
      return;
    // The color depends on whether the line holds the caret and whether the widget has focus.
    boolean caretLine = index == styledText.getLineAtOffset(styledText.getCaretOffset());
    boolean focusControl = styledText.isFocusControl();
    paintLine(index, caretLine, focusControl);
  }

  private void paintLine(int line, boolean flag, boolean flag1)
  {
    // The color provider chooses from the line, the active state (enabled and mode not NONE), and
    // the caret and focus flags; its result is set as the line background.
    Color lineColor = colors.getForeground(line, this, enabled && selectionMode != SelectionMode.NONE, flag, flag1);
    styledText.setLineBackground(line, 1, lineColor);
  }

  final void refreshAllLines()
  {
    int lineCount = styledText.getLineCount();
    for(int i = 0; i < lineCount; i++)
      refreshLine(i);
  }

  void fireLinesChanged(LinesChangedEvent event)
  {
    for(LinesChangedListener listener : (List<LinesChangedListener>)linesChangedListeners)
      listener.linesChanged(event);
  }

  private void notifyCaretListeners(boolean flag)
  {
    // A copy is iterated, so a listener may add or remove caret listeners during the callback.
    Object listeners = new ArrayList(caretListeners);
    for(Iterator it = ((List)listeners).iterator(); it.hasNext(); )
    {
      CaretListener2 listener = (CaretListener2)it.next();
      listener.onComplete(this, flag);
    }
  }

  final void fireScrolled()
  {
    for(ScrollListener listener : (List<ScrollListener>)scrollListeners)
      listener.scrolled(this);
  }

  private void updateVerticalBar()
  {
    // The side bar width takes the smaller of the text height and the client height.
    setSideBarWidth(Math.min(styledText.getTotalHeight(), styledText.getClientArea().height));
  }

  private void updateHorizontalBar()
  {
    setMarkerHeight(styledText.getClientArea().height);
  }

  private void setAnnotatorInternal(@Nullable EditorCallbacks annotator)
  {
    // The old annotator is cleared before the new one paints.
    if(lineAnnotator != null)
      lineAnnotator.clear();
    lineAnnotator = annotator;
    if(annotator != null)
      annotator.paint(styledText, theme);
    boolean anyHeight = false;
    if(annotator != null)
    {
      // Each line gets the annotator's height, or 0 where it gives none. If no line gets a height,
      // or there is no annotator, the heights are reset to the widget default.
      for(int i = 0; i < styledText.getLineCount(); i++)
      {
        Integer lineHeight = annotator.getLineMarker(i);
        if(lineHeight != null)
        {
          styledText.setLineHeight(i, lineHeight.intValue());
          anyHeight = true;
          continue;
        }
        styledText.setLineHeight(i, 0);
      }
    }
    if(!anyHeight)
      styledText.resetLineHeights();
    updateScrollPosition();
  }

  private static void deleteLines(@NotNull StyledText styledText, int start, int end)
  {
    // end is exclusive and is clamped to the line count; start is clamped to 0.
    Assertions.check(start <= end);
    if(start == end)
      return;
    if(styledText.getCharCount() == 0)
      return;
    start = Math.max(0, start);
    end = Math.min(end, styledText.getLineCount());
    int startOffset = styledText.getOffsetAtLine(start);
    int endOffset = styledText.getOffsetAtLine(end - 1) + styledText.getLine(end - 1).length();
    boolean showAfterDeletion = start > 0;
    boolean haveLine = end < styledText.getLineCount();
    if(showAfterDeletion)
    {
      startOffset--;
      if(styledText.getTextRange(startOffset, 1).charAt(0) == '\n')
      {
        if(startOffset > 0 && styledText.getTextRange(startOffset - 1, 1).charAt(0) == '\r')
          startOffset--;
      }
    }
    else if(haveLine)
    {
      // Deleting from the top steps forward over a \n, or over a \r and a \n that follows it.
      endOffset++;
      if(styledText.getTextRange(endOffset - 1, 1).charAt(0) == '\r')
      {
        if(endOffset < styledText.getCharCount() && styledText.getTextRange(endOffset, 1).charAt(0) == '\n')
          endOffset++;
      }
    }
    styledText.replaceTextRange(startOffset, endOffset - startOffset, "");
  }

  private void insertLines(int insertionLineIndex, String[] lines)
  {
    if(lines == null || lines.length == 0)
      return;
    String lineSeparator = styledText.getContent().getLineDelimiter();
    // At or before the first line, the lines plus a delimiter are prepended; at or past the line
    // count, a delimiter plus the lines are appended; otherwise the lines go before the given line
    // with a trailing delimiter.
    if(insertionLineIndex <= 0)
      styledText.replaceTextRange(0, 0, joinWithDelimiter(lines, lineSeparator) + lineSeparator);
    else if(insertionLineIndex >= styledText.getLineCount())
      styledText.replaceTextRange(styledText.getCharCount(), 0, lineSeparator + joinWithDelimiter(lines, lineSeparator));
    else
    {
      int insertionOffset = styledText.getOffsetAtLine(insertionLineIndex);
      styledText.replaceTextRange(insertionOffset, 0, joinWithDelimiter(lines, lineSeparator) + lineSeparator);
    }
  }

  private String joinLines(@NotNull String[] lines)
  {
    return joinWithDelimiter(lines, styledText.getContent().getLineDelimiter());
  }

  /**
   * x, y and z joined with \n give x\ny\nz; an empty array gives an empty string.
   */
  private String joinWithDelimiter(@NotNull String[] lines, String separator)
  {
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    for(String line : lines)
    {
      if(first)
        first = false;
      else
        builder.append(separator);
      builder.append(line);
    }
    return builder.toString();
  }

  /**
   * Lets same-package code raise the mod count.
   */
  static void bumpModCount(TextEditorPane editor)
  {
    editor.incrementModCount();
  }

}
