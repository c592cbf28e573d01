/*
 * Final step of the validation chain: hands the owning ValidateRunnable's settings to its
 * TokenSubmitCallback.
 */
package norterex;

class CallbackRunnable implements Runnable {

  final ValidateRunnable parent;

  CallbackRunnable(ValidateRunnable parent) {
    super();
    this.parent = parent;
  }

  @Override
  public void run() {
    parent.callback.submit(parent.settings);
  }
}
