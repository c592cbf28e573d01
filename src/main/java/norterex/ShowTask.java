/*
 * Timer task that hides its tooltip only if no newer task was created for the same owner since.
 */
package norterex;

class ShowTask implements Runnable {
  private final int sequence;
  final MultiLineTooltip owner;

  ShowTask(MultiLineTooltip owner) {
    this.owner = owner;
    this.sequence = ++owner.showSeq;
  }

  @Override
  public void run() {
    if (this.owner.showSeq == this.sequence) {
      MultiLineTooltip.log.debug("timeout - dispose");
      this.owner.hideNow();
    }

  }
}
