/*
 * Value for one survey answer: a label, an optional hint shown beneath it, and a flag that makes
 * SurveyDialog show a radio button instead of a checkbox.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurveyOption
{
  private final String label;
  private final String hint;
  private final boolean yesNo;


  public SurveyOption(boolean isYesNo, @NotNull final String label, @Nullable final String hint)
  {
    this.label = label;
    // Null means SurveyDialog adds no hint row.
    this.hint = hint;
    this.yesNo = isYesNo;
  }


  public boolean isYesNo()
  {
    return yesNo;
  }


  public String getLabel()
  {
    return label;
  }


  public String getHint()
  {
    return hint;
  }
}
