/*
 * Fixed English texts for the status and compare views, each returned by a static method that
 * keeps no state. Besides a prompt and a per-file message, it names the three pairwise comparisons
 * of HEAD, index and working tree, plus the stage, discard and unstage actions.
 */
package norterex;

@SuppressWarnings("WeakerAccess")
public class StatusMessages extends ShowChangesLabels
{
  /**
   * The file name is inserted unchanged, so a null name appears as the text null.
   */
  public static String modifiedInIndexAndWorkingTree(String fileName)
  {
    return "File " + fileName + " modified in Index and working tree";
  }

  public static String selectFileStatesPrompt()
  {
    return "Select the file states to compare.";
  }

  public static String indexVsWorkingTree()
  {
    return "Index vs. Working Tree";
  }

  public static String headVsWorkingTree()
  {
    return "HEAD vs. Working Tree";
  }

  public static String headVsIndex()
  {
    return "HEAD vs. Index";
  }

  public static String compare()
  {
    return "Compare";
  }

  /**
   * Stage, discard and unstage each have a text for four scopes: hunk, inner-line change, line and
   * selection.
   */
  public static String stageHunk()
  {
    return "Stage Hunk";
  }

  public static String stageInnerLineChange()
  {
    return "Stage Inner-line Change";
  }

  public static String stageLine()
  {
    return "Stage Line";
  }

  public static String stageSelection()
  {
    return "Stage Selection";
  }

  public static String discardHunk()
  {
    return "Discard Hunk";
  }

  public static String discardInnerLineChange()
  {
    return "Discard Inner-line Change";
  }

  public static String discardLine()
  {
    return "Discard Line";
  }

  public static String discardSelection()
  {
    return "Discard Selection";
  }

  public static String unstageHunk()
  {
    return "Unstage Hunk";
  }

  public static String unstageInnerLineChange()
  {
    return "Unstage Inner-line Change";
  }

  public static String unstageLine()
  {
    return "Unstage Line";
  }

  public static String unstageSelection()
  {
    return "Unstage Selection";
  }
}
