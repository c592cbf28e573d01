package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a completion is asked for: the text of the control up to the caret, the control offset
 * where that text starts, and the caret position.
 */
public class ProposalRequest {

  /** Text up to the caret. */ @NotNull final String text;
  /** Offset in the control where the text starts. */ final int offset;
  /** Caret position in the control. */ final int position;

  public ProposalRequest(@NotNull String text, int offset, int position) {
    this.text = text;
    this.offset = offset;
    this.position = position;
  }
}
