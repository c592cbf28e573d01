/*
 * Records each byte count a transfer reports on the clone task, then asks the clone's manager to
 * refresh its status.
 */
package norterex;

class ByteCounter implements TransferListener {
   final CloneTask2 clone;

   ByteCounter(CloneTask2 clone) {
      super();
      this.clone = clone;
   }

   @Override
   public void setTransferredBytes(long bytes) {
      this.clone.bytesReceived = bytes;
      clone.manager.notifyCloneProgress(clone);
   }
}
