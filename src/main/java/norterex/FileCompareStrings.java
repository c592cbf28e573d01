/*
 * Fixed English texts for variable captions, compare mode labels, help and the pattern-required
 * message; only the two external mode labels pass through LabelFactory.withColon.
 */
package norterex;

public final class FileCompareStrings {
  public static String getRightFileLabel() {
    return "Right File";
  }

  public static String getLeftFileLabel() {
    return "Left File";
  }

  public static String getLeftEncodingLabel() {
    return "Left Encoding";
  }

  public static String getRightEncodingLabel() {
    return "Right Encoding";
  }

  public static String getExternalDiffLabel() {
    return LabelFactory.withColon("External diff tool");
  }

  public static String getExternalViewerLabel() {
    return LabelFactory.withColon("External viewer (invoked for both compared files)");
  }

  public static String getBuiltinCompareLabel() {
    return "Built-in file compare";
  }

  public static String getFilePatternLabel() {
    return "File Pattern";
  }

  /**
   * Shown by FileComparatorEditor.checkEditor when the pattern field is empty.
   */
  public static String getPatternRequiredMessage() {
    return "Please enter a file pattern (e.g. *.txt, *.java).";
  }

  /**
   * Describes the first-match search that FileCompareSettings.findComparator performs, with the
   * built-in compare as fallback.
   */
  public static String getToolOrderHelp() {
    return "When comparing files, this list is searched from top to bottom to find a matching diff tool. If none is found, the built-in file compare is used for text files.";
  }

  public static String getDiffToolsTitle() {
    return "Diff Tools";
  }

  public static String getLeftTitleLabel() {
    return "Left Title";
  }

  public static String getRightTitleLabel() {
    return "Right Title";
  }

  public static String getFileLabel() {
    return "File";
  }
}
