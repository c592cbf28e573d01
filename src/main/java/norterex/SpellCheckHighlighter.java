/*
 * Keeps error underlines on a StyledText in step with spell check results. Edits, caret moves, and
 * paints after a postponed check request a coalesced recheck. That recheck tokenizes the whole
 * text, stores the misspelled words and restyles the widget gap by gap and error by error. Each
 * recheck also asks for the dictionaries to load and rechecks once they have.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Added to a StyledText widget for doing spell checking.
 */
public final class SpellCheckHighlighter implements EditorAccess {

  public static void install(
      @NotNull final SpellCheckSupplier source,
      @NotNull final StyledText textWidget,
      @NotNull final DialogParent context) {

    // The new instance stays referenced through the listeners it adds to the widget, so the caller
    // need not keep it.
    new SpellCheckHighlighter(source, textWidget, context);
  }

  private final DialogParent context;
  private final SpellCheckSupplier spellCheckSupplier;
  private final StyledText textWidget;
  /**
   * Errors from the last full check in offset order, shared under this object's lock by recheck
   * and errorAt; markErrors relies on that order.
   */
  private final List errors = new ArrayList();
  private final StyleRangeApplier clearStyler;
  private final StyleRangeApplier errorStyler;

  /**
   * Set when a recheck found the widget hidden, so the next Paint event requests another.
   */
  private boolean pendingRecheck;

  private SpellCheckHighlighter(@NotNull final SpellCheckSupplier source, @NotNull final StyledText text, @NotNull final DialogParent context) {
    this.spellCheckSupplier = source;
    this.textWidget = text;
    this.context = context;
    final HighlightUpdateJob rechecker = new HighlightUpdateJob(this, 200, true, text);
    // recheck on modification and caret moves; on paint only if a check was postponed while hidden
    final Listener recheckTrigger = e -> {
      if((e.type != SWT.Paint) || pendingRecheck) {
        rechecker.request();
      }
    };
    text.addListener(SWT.Modify, recheckTrigger);
    text.addListener(ST.CaretMoved, recheckTrigger);
    text.addListener(SWT.Paint, recheckTrigger);
    SpellMenuBuilder.install(source, this, context);
    clearStyler = new ClearUnderlineStyle(this, text);
    final Color underscoreColor = text.getDisplay().getSystemColor(SWT.COLOR_RED);
    errorStyler = new ErrorUnderlineStyle(this, text, underscoreColor);
  }

  /**
   * Exclusive end: an error at 4 of length 3 matches offsets 4 to 6 but not 7; null when no error
   * covers the offset.
   */
  public synchronized @Nullable MisspelledWord errorAt(final int offset) {
    for (final Iterator i = errors.iterator(); i.hasNext();) {
      final MisspelledWord error = (MisspelledWord) i.next();
      if((offset >= error.getOffset()) && (offset < error.getEnd())) {
        return error;
      }
    }
    return null;
  }

  public @NotNull StyledText getTextWidget() {
    return textWidget;
  }

  public synchronized void recheck() {
    final int caret = textWidget.getCaretOffset();
    // Read before the list is cleared: if the caret was not already inside a known error, the word
    // at the caret is treated as still being typed.
    final boolean justModifiedWord = hasErrorAt(Math.max(0, caret));
    // Cleared before the early returns, so with no source or a hidden widget errorAt finds nothing
    // until the next full check.
    errors.clear();
    final SpellCheckSource source = spellCheckSupplier.supplySpellCheck();
    if (source == null) {
      return;
    }
    if(!textWidget.isVisible()) {
      // checked again on the next paint
      this.pendingRecheck = true;
      return;
    }
    pendingRecheck = false;
    // loadAsync starts a loader only while the checker has no dictionary holder; the callback
    // rechecks after loading unless the widget was disposed.
    source.getDictionary().loadAsync(context, () -> {
        if(!textWidget.isDisposed()) {
          recheck();
        }
      });
    for (final Iterator i = source.tokenize(textWidget.getText()).iterator(); i.hasNext();) {
      final MisspelledWord error = (MisspelledWord) i.next();
      // Example: caret 7 and error "teh" at 4 ending at 7 give 4 < 7 and 7 <= 7, so it is skipped;
      // with the caret at 4 it is kept.
      if(!justModifiedWord && (error.getOffset() < caret) && (caret <= error.getEnd())) {
        continue;
      }
      errors.add(error);
    }
    markErrors();
  }

  private boolean hasErrorAt(final int offset) {
    return errorAt(offset) != null;
  }

  /**
   * Example: errors at 2 (length 3) and 8 (length 2) in 12 characters clear 0-2, mark 2-5, clear
   * 5-8, mark 8-10, then clear 10-12.
   */
  private void markErrors() {
    // clear ranges between errors
    int textOffset = 0;
    for (final Iterator i = errors.iterator(); i.hasNext();) {
      final MisspelledWord word = (MisspelledWord) i.next();
      final int errorStart = word.getOffset();
      final int length = word.getLength();
      clearRange(textOffset, errorStart);
      errorStyler.applyRange(errorStart, length);
      textOffset = errorStart + length;
    }
    clearRange(textOffset, textWidget.getCharCount());
  }

  private void clearRange(final int start, final int end) {
    // Skips empty ranges, such as when an error starts exactly where the previous one ended.
    if(start < end) {
      clearStyler.applyRange(start, end - start);
    }
  }
}
