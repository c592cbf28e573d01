/*
 * Stores window layout options (two split-pane weights, orientation, toolbar visibility and a
 * layout string) and persists them through `Persistable`. `readFrom` keeps the current value for
 * missing keys, except `layout`, which falls back to null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LayoutPreferences implements Persistable {
  
  private boolean frameHorizontalLayout = true;
  
  /**
   * Has no initializer, so it starts at 0.0.
   */
  private double mainSplitPaneResizeWeight;
  
  /**
   * Starts at 0.5.
   */
  private double textSplitPaneResizeWeight = 0.5;
  
  private boolean showToolbar = true;
  
  /**
   * Has no accessor here; only `writeTo` and `readFrom` touch it.
   */
  private String layout;
  
  public boolean isFrameHorizontalLayout() {
    return frameHorizontalLayout;
  }
  
  public double getMainSplitPaneResizeWeight() {
    return mainSplitPaneResizeWeight;
  }
  
  public void setMainSplitPaneResizeWeight(double mainSplitPaneResizeWeight) {
    this.mainSplitPaneResizeWeight = mainSplitPaneResizeWeight;
  }
  
  public double getTextSplitPaneResizeWeight() {
    return textSplitPaneResizeWeight;
  }
  
  public void setTextSplitPaneResizeWeight(double textSplitPaneResizeWeight) {
    this.textSplitPaneResizeWeight = textSplitPaneResizeWeight;
  }
  
  public void setFrameHorizontalLayout(boolean frameHorizontalLayout) {
    this.frameHorizontalLayout = frameHorizontalLayout;
  }
  
  public boolean isShowToolbar() {
    return showToolbar;
  }
  
  public void setShowToolbar(boolean showToolbar) {
    this.showToolbar = showToolbar;
  }
  
  @Override
  public void writeTo(@NotNull ValueWriter writer) {
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Key names must match those read in `readFrom`.
    writer.putDouble("mainSplitPaneResizeWeight", mainSplitPaneResizeWeight);
    writer.putDouble("textSplitPaneResizeWeight", textSplitPaneResizeWeight);
    writer.putBoolean("frameHorizontalLayout", frameHorizontalLayout);
    writer.putString("layout", layout);
    writer.putBoolean("showToolbar", showToolbar);
  }
  
  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    mainSplitPaneResizeWeight = reader.getDouble("mainSplitPaneResizeWeight",
        mainSplitPaneResizeWeight);
    textSplitPaneResizeWeight = reader.getDouble("textSplitPaneResizeWeight",
        textSplitPaneResizeWeight);
    frameHorizontalLayout = reader.getBoolean("frameHorizontalLayout", frameHorizontalLayout);
    // Unlike the other keys, a missing `layout` key resets the field to null instead of keeping
    // its current value.
    layout = reader.getString("layout", (String) null);
    showToolbar = reader.getBoolean("showToolbar", showToolbar);
  }
  
}
