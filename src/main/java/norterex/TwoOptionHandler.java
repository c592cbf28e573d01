/*
 * Calls onPrimary for option 8 and onSecondary for option 4; any other id, such as -1, is ignored.
 */
package norterex;

/**
 * Option handler with primary and secondary options.
 */
public abstract class TwoOptionHandler implements OptionHandler {
  protected abstract void onPrimary();

  protected abstract void onSecondary();

  @Override
  public void handleOption(int optionId) {
    if (optionId == 8) {
      onPrimary();
    }
    else if (optionId == 4) {
      onSecondary();
    }
  }
}
