package norterex;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field for restricting integer values.
 * The value can be set and get from this field with care for all necessary conversions.
 * @see #getValue()
 */
public final class IntRangeField {
  // ***************************************************************************
  // ** Attributes
  // ***************************************************************************
  private final static NumberFormat INTEGER_FORMAT = new DecimalFormat("0");

  // ***************************************************************************
  // ** Attributes
  // ***************************************************************************
  private final TextEntryField field;
  /**
   * Inclusive bounds, checked by getValue. The constructor asserts min <= max.
   */
  private final int min;
  private final int max;
  private final String minText;
  private final String maxText;

  // ***************************************************************************
  // ** Instantiation
  // ***************************************************************************
  public IntRangeField(@Nullable String fieldName, Composite parent, int min, int max) {
    this(TextEntryField.createMultiLine(fieldName, parent), min, max);
  }

  public IntRangeField(@NotNull TextEntryField field, int min, int max) {
    // Preconditions: min <= max, a right-aligned text control, and a field that is not yet
    // finished.
    Assertions.check(min <= max);
    Assertions.check((field.ensureTextControl().getStyle() & SWT.RIGHT) != 0);
    Assertions.check(!field.isFinished());
    this.field = field;
    this.min = min;
    this.max = max;
    this.minText = this.formatInt(min);
    this.maxText = this.formatInt(max);
    // Limits input to the longer bound text. For example, min -100 and max 50 give "-100": limit
    // 4, visible length 5.
    int maxLen = Math.max(this.minText.length(), this.maxText.length());
    field.setTextLimit(maxLen);
    field.setVisibleLength(maxLen + 1);
    field.setGrabHorizontalSpace(false);
    // On focus loss the text is parsed and written back formatted, so "007" becomes "7".
    // Unparsable text stays as typed.
    field.getTextControl().addListener(SWT.FocusOut, event -> onTextChanged());
  }

  // ***************************************************************************
  // ** Methods
  // ***************************************************************************

  /**
   * @return the value already entered by the user.
   * @throws UserException if the value is out of range.
   */
  @Nullable
  public Integer getValue() throws UserException {
    // Empty text yields null without a range check. Unparsable text throws from parseValue.
    Integer ret = this.parseValue(this.field.getTextOrNull());
    if (ret == null) {
      return null;
    }
    try {
      int value = ret;
      if (value < this.min) {
        // Both bounds go into the message, e.g. min 1 and max 10 report the range "1" to "10".
        throw new UserException(this.field, "The entered value is too low.", DialogStrings.getValueOutOfRangeMessage(this.field.getLabelText(), this.minText, this.maxText));
      }
      if (value > this.max) {
        throw new UserException(this.field, "The entered value is too high.", DialogStrings.getValueOutOfRangeMessage(this.field.getLabelText(), this.minText, this.maxText));
      }
      return ret;
    } catch (NumberFormatException e) {
      throw new UserException(this.field, "The entered value could not be understood.", DialogStrings.getInvalidValueMessage(this.field.getLabelText()));
    }
  }

  /**
   * Change the value.
   */
  public void setValue(@Nullable Integer value) {
    // Writes only when the formatted text differs from the current text, so an unchanged value
    // sets nothing. Null is written as null text.
    String valueStr = this.formatValue(value);
    if (!Objects.equals(valueStr, this.field.ensureTextControl().getText())) {
      this.field.setValue(valueStr);
    }
  }

  /**
   * @return the required value which the user is expected to enter
   * @throws UserException thrown if no value has been entered by the user or if the entered value is invalid/out of range.
   */
  public int getRequiredValue() throws UserException {
    // Unlike getValue, empty input is an error here.
    Integer ret = this.getValue();
    if (ret == null) {
      throw new UserException(this.field, DialogStrings.getTextEmptyMessage(this.field.getLabelText()), "You need provide a value.");
    }
    return (int) ret;
  }

  /**
   * @return the value entered by the user or 0 if no valid value has been entered.
   */
  public int getValueOrZero() {
    // Empty, unparsable and out-of-range input all give 0, indistinguishable from an entered 0.
    try {
      return this.getRequiredValue();
    } catch (UserException ex) {
      return 0;
    }
  }

  /**
   * Change the value; out of range values are silently corrected.
   */
  public void setValue(int value) {
    // Only this overload clamps. With min 1 and max 10, setValue(15) shows "10". The Integer
    // overload writes as given.
    if (value < this.min) {
      value = this.min;
    } else if (value > this.max) {
      value = this.max;
    }

    this.setValue(new Integer(value));
  }

  public void onTextChanged() {
    try {
      // Uses the Integer overload, so out-of-range text is reformatted but not clamped.
      this.setValue(this.parseValue(this.field.getTextOrNull()));
    } catch (UserException ex) {
        // only do updates of value if that does not throw an error
    }
  }

  // ***************************************************************************
  // ** Delegates
  // ***************************************************************************
  public void applyStyle(MnemonicAssigner mnemonics) {
    this.field.applyStyle(mnemonics);
  }

  public TextEntryField getField() {
    return this.field;
  }

  public void setEnabled(boolean enabled) {
    this.field.setEnabled(enabled);
  }

  // ***************************************************************************
  // ** Utilities
  // ***************************************************************************
  @Nullable
  private String formatValue(@Nullable Integer value) {
    // Null maps to null text.
    return value != null ? this.formatInt((int) value) : null;
  }

  private String formatInt(int value) {
    return IntRangeField.INTEGER_FORMAT.format(value);
  }

  @Nullable
  private Integer parseValue(@Nullable String valueStr) throws UserException {
    // Integer.parseInt accepts a leading sign but no spaces, so "12 " is rejected.
    if (valueStr == null) {
      return null;
    }
    try {
      return new Integer(Integer.parseInt(valueStr));
    } catch (NumberFormatException e) {
      throw new UserException(this.field, DialogStrings.getInvalidValueMessage(this.field.getLabelText()), DialogStrings.getValueOutOfRangeMessage(this.field.getLabelText(), this.minText, this.maxText));
    }
  }
}
