/*
 * One tick of a SlideTransition animation: it moves the cards to the progress for the elapsed time
 * and reschedules itself every 3 ms until the slide ends.
 */
package norterex;

class SlideFrame implements Runnable {
  final long startTime;
  final int direction;
  final Integer offset;
  final long endTime;

  /**
   * outer
   */
  final SlideTransition owner;


  SlideFrame(SlideTransition owner, long startTime, int direction, Integer offset, long endTime) {
    this.owner = owner;
    this.startTime = startTime;
    this.direction = direction;
    this.offset = offset;
    this.endTime = endTime;
  }

  @Override
  public void run() {
    if (this.owner.incoming == null || this.owner.outgoing == null || this.owner.incoming.isDisposed() || this.owner.outgoing.isDisposed()) {
      this.owner.finishSlide();
      return;
    }

    long currentTime = System.currentTimeMillis();
    // Elapsed ms divided by 3, kept within 0..99: 150 ms gives 50, and at 297 ms progress is 99,
    // which ends the slide.
    int progress = MathUtil.clamp(0, (int) ((currentTime - startTime) / 3L), 99);
    this.owner.slideTo(progress, this.direction, this.offset);
    if (currentTime >= this.endTime || progress + 1 >= 100) {
      this.owner.finishSlide();
      return;
    }
    UiThread.timerExec(3, this);
  }
}
