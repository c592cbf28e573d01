/*
 * Small label that reports how many files are hidden and explains why in a tooltip. update takes
 * the count either from the active filter text, as total minus visible rows, or from a
 * HiddenFilesSummary. It hides the label when nothing is hidden. When the background-color option
 * is on, it also passes a color key to the table through setEmptyMessage.
 */
package norterex;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HiddenFilesLabel {
  /**
   * Fixed US grouping, so for example 1000000 formats as "1,000,000".
   */
  private static final NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance(Locale.US);
  private final AcceleratorTable context;
  private final AbstractField filterModel;
  private final BackgroundColorOptions options;
  private final Label label;
  private final MultiLineTooltip tooltip;

  public HiddenFilesLabel(@NotNull AcceleratorTable context, @NotNull AbstractField filterModel, @NotNull BackgroundColorOptions options, @NotNull Composite parent) {
    this.context = context;
    this.filterModel = filterModel;
    this.options = options;
    this.label = new Label(parent, 0);
    this.label.setFont(UiThread.getEventQueue().getSmallFont());
    this.label.setVisible(false);
    this.label.setAlignment(131072);
    // Starts with the text for a seven-digit count while hidden; update replaces it before the
    // label is shown.
    this.label.setText(formatCount(1000000));
    this.tooltip = new MultiLineTooltip(this.label);
  }

  public Control getControl() {
    return this.label;
  }

  public void update(@Nullable HiddenFilesSummary filtered, int totalCount) {
    StyledTextBuilder tooltipText = new StyledTextBuilder();
    String filter = this.filterModel.getText();
    int shown;
    String color;
    if (filter != null) {
      List visible = this.context.getRows();
      // Every file matches the pattern, so nothing is hidden.
      if (visible.size() == totalCount) {
        this.hideLabel();
        return;
      }

      // For example, 120 files with 100 visible gives "20 files hidden" and the tooltip "100 of
      // 120 files matched by pattern ...".
      shown = totalCount - visible.size();
      tooltipText.setLinkData(INTEGER_FORMAT.format((long)visible.size()) + " of " + INTEGER_FORMAT.format((long)totalCount) + " files matched by pattern '" + filter + "'.");
      color = "filter.searchHidden";
    } else {
      if (filtered == null) {
        this.hideLabel();
        return;
      }

      shown = filtered.getTotal();
      filtered.writeSummary(tooltipText, INTEGER_FORMAT);
      // Only a summary with modified files gets a color key; otherwise the key is null.
      color = filtered.isModified() ? "filter.warning" : null;
    }

    this.label.setText(formatCount(shown));
    this.label.setVisible(true);
    this.tooltip.setContent(tooltipText);
    this.context.setEmptyMessage(this.options.isUseBackgroundColorInFileTable() ? color : null);
  }

  private void hideLabel() {
    this.label.setVisible(false);
    this.context.setEmptyMessage((String)null);
  }

  private static String formatCount(int shown) {
    StringBuilder sb = new StringBuilder();
    sb.append(INTEGER_FORMAT.format((long)shown));
    sb.append(" files hidden");
    return sb.toString();
  }
}
