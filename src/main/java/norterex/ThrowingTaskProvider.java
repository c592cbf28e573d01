/*
 * Report source for ThrowingTask: always selected, with its description taken from the task's
 * wrapped provider.
 */
package norterex;

class ThrowingTaskProvider implements ReportSource {

  final ThrowingTask owner;


  ThrowingTaskProvider(ThrowingTask owner) {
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
