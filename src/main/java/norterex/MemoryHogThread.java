/*
 * Thread that allocates a 100,000,000-byte array, then sleeps three seconds before finishing.
 */
package norterex;

class MemoryHogThread extends NamedThread {
  
  final AllocateMemoryAction owner;


  MemoryHogThread(AllocateMemoryAction owner) {
    this.owner = owner;
  }


  @Override
  protected void execute() {
    final byte memoryHogBytes[] = new byte[100000000];
    ThreadUtils.sleepSeconds(3.0);
  }
}
