/*
 * Read-only text view for the origin side of a blame comparison, with a line-number ruler and
 * markers coloured by a HighlightColorProvider. updateFromModel reloads the lines when the model
 * hands over a different origin context object, or only redraws markers when the same context
 * reports a new stamp. After either case it scrolls to the model's selection when the blame line
 * position equals the origin match. refresh reapplies style and markers and notifies listeners,
 * and toggling the revision column calls it too.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlameOriginView extends ParentView {
   private static final Logger2 LOG = LoggerFactory.getLogger("deepgit.blame");
   private final HighlightColorProvider blameModel;
   private final OriginBlameTable blameTable;
   /**
    * Stamp of the last applied context, compared to detect changed data within the same context.
    */
   private long lastDataStamp;
   private SourcedPath originRef;
   private ComparisonContext originCommit;

   public BlameOriginView(Composite parent, BlameColorScheme context, ThemeColors2 colors) {
      this.blameTable = new OriginBlameTable(parent, context);
      this.blameModel = new HighlightColorProvider(context);
      this.initView(parent, this.blameTable, colors);
      TextEditorPane editor = this.getView();
      editor.setEditable(false);
      StripeBar stripeBar = Assertions.checkNotNull(editor.getSideBar());
      // Clicking a stripe marker scrolls to it and moves focus into the editor.
      stripeBar.addStripeListener(marker -> {
         editor.revealObject(marker, true);
         editor.requestFocus();
      });
   }

   @Override
   @NotNull
   protected MarkerControl createContent(@NotNull Composite parent, @NotNull TextEditorPane editor) {
      if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (editor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         LineNumberRuler ruler = new LineNumberRuler(parent, editor);
         if (ruler == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return ruler;
         }
      }
   }

   /**
    * Only lines carrying a marker count; canSelect relies on this to limit selection.
    */
   protected boolean isRelevant(@NotNull LineState state) {
      if (state == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         return LineState.hasAnyMarker(state);
      }
   }

   public void setRevisionVisible(boolean visible) {
      this.blameTable.setRevisionVisible(visible);
      this.refresh();
   }

   public void refresh() {
      TextEditorPane editor = this.getView();
      editor.reapplyStyle();
      // Markers are passed only when a context is set and the table has blame data; otherwise null
      // is passed.
      editor.applyMarkers(this.originCommit != null && this.blameTable.hasBlame() ? this.originCommit.getItems() : null, this.blameModel);
      this.notifyListeners();
   }

   public final void setLoading(boolean visible) {
      TextEditorPane editor = this.getView();
      editor.setMarkerVisible(visible);
   }

   public void updateFromModel(BlameModel model, BlameView view) {
      if (this.isDisposed()) {
         return;
      }

      DiffResult result = model.getOriginContent();
      List list = result != null ? result.getBeforeLines() : null;
      ComparisonContext context = model.getOriginLines();
      List lines = context != null ? context.getItems() : null;
      Change selection = context != null ? context.getSelection() : null;
      SourcedPath source = context != null ? context.getSource().getSourcedPath() : null;
      // Compared by identity: a new context replaces the lines, and missing lines disable the
      // editor and load empty lists.
      if (context != this.originCommit) {
         LOG.info("Updating origin view from model (view commit changed)");
         this.originCommit = context;
         this.originRef = source;
         TextEditorPane editor = this.getView();
         if (list != null && lines != null) {
            editor.setEditorEnabled(true);
            this.setItems(list, lines);
         } else {
            editor.setEditorEnabled(false);
            this.setItems(new ArrayList(), new ArrayList());
         }

         this.refresh();
      } else if (context != null && this.lastDataStamp != context.getStamp()) {
         LOG.info("Updating origin view from model (datas changed)");
         this.getView().setMarkerVisible(false);
         this.refresh();
      } else {
         return;
      }

     if (selection != null && Objects.equals(model.getBlameLinePosition(), model.getOriginLinesMatch())) {
       this.scrollToHighlight(view, selection);
     }

      // A null context stores 0.
      this.lastDataStamp = context != null ? context.getStamp() : 0L;
   }

   public void revealSelection(BlameModel model, BlameView view) {
      ComparisonContext lines = model.getOriginLines();
      Change change = lines != null ? lines.getSelection() : null;
      if (change == null) {
         return;
      }

      this.scrollToHighlight(view, change);
   }

   private void scrollToHighlight(BlameView view, Change change) {
      int originLineIndex = change.getCurrent().getCursor();
      int afterLineIndex = change.getBefore().getCursor();
      // Both cursors must fall within their views' item counts, so an out-of-range selection is
      // ignored.
      if (originLineIndex >= 0 && originLineIndex < view.getItemCount() && afterLineIndex >= 0 && afterLineIndex < this.getItemCount()) {
         this.insertItem(afterLineIndex, view.getView(), originLineIndex);
      }
   }

   @Override
   protected boolean canSelect(@NotNull Object object) {
      if (object == null){
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      return this.isRelevant((LineState)object);
   }
}
