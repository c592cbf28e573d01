package norterex;

/**
 * Option handler which calls {@link #onConfirmed()} for option 2 and {@link #onNotConfirmed()} for any other option.
 */
public abstract class ConfirmOrDeclineAction extends ConfirmedAction implements OptionHandler {
  protected abstract void onConfirmed();

  /**
   * Option id 2 goes to onConfirmed; every other id, including -1 for cancel, goes to onNotConfirmed.
   */
  @Override
  public void handleOption(int optionId) {
    if (optionId == 2) {
      onConfirmed();
    }
    else {
      onNotConfirmed();
    }
  }

  /**
   * Does nothing by default.
   */
  protected void onNotConfirmed() {
  }
}
