package norterex;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pane displaying blame information.
 */
public final class DetailsTable extends AnnotatePanel {
   /**
    * Row renderer used by this control.
    */
   private final DetailsRenderer renderer;

   /**
    * Creates a new instance.
    * @param parent parent widget
    * @param renderer text formatter
    * @param groupManager source of the color scheme and background provider
    * @param dateFormat date format
    * @param menuBuilder context menu listener
    * @param formatter name formatter
    */
   public static DetailsTable create(@NotNull Composite parent, @NotNull AnnotateTextFormatter renderer, @NotNull EditorGroupManager groupManager, @NotNull DateFormat dateFormat, @NotNull LinesListener menuBuilder, @NotNull NameFormatter formatter) {
      // The colour scheme is created first, because the renderer and the table are both built from
      // it.
      Display display = parent.getDisplay();

      final ThemeColors2 colorScheme = groupManager.createWidget(display);

      BackgroundProvider provider = groupManager.getSettingsProvider();

      DetailsRenderer rowDecorator = new DetailsRenderer(colorScheme, display);

      return new DetailsTable(parent, renderer, colorScheme, provider, menuBuilder, formatter, rowDecorator);
   }

   /**
    * Creates a new instance.
    * @param parent parent widget
    * @param renderer text formatter
    * @param colorScheme color scheme
    * @param rowDecorator row renderer
    */
   private DetailsTable(@NotNull Composite parent, @NotNull AnnotateTextFormatter renderer, @NotNull ThemeColors2 colorScheme, @NotNull BackgroundProvider provider, @NotNull LinesListener menuBuilder, @NotNull NameFormatter formatter, DetailsRenderer rowDecorator) {
      super (parent, rowDecorator, renderer, colorScheme, false, false, provider, menuBuilder, formatter);

      this.renderer = rowDecorator;
   }

   /**
    * Left empty on purpose: the content changes only through selectItem.
    */
   @Override
   protected void refreshContent() {
   }

   @Override
   public void setEnabledState(boolean checkAnnotation) {
   }

   /**
    * Sets new content and marks the given line.
    * @param revision annotated content
    * @param pivot line to mark, must belong to the content
    * @param version revision text
    */
   public void selectItem(@NotNull LineHistoryModel revision, @Nullable LineHistoryEntry pivot, @NotNull String version) {
      Assertions.check(pivot == null || revision.getRows().contains(pivot));

      setContent(revision, version);

      // mark the pivot line
      this.renderer.setSelected(pivot);
      getTable().reapplyStyle();
   }
}
