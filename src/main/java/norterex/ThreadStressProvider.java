/*
 * Report source installed by ThreadStressTask: it always reports as selected and takes its
 * description from the task's wrapped provider.
 */
package norterex;

class ThreadStressProvider implements ReportSource {

  final ThreadStressTask owner;


  ThreadStressProvider(ThreadStressTask owner) {
    this.owner = owner;
  }


  @Override
  public boolean isSelected() {
    return true;
  }


  @Override
  public String getDescription() {
    return owner.provider.getDescription();
  }

}
