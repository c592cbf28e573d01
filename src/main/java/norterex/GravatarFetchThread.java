/*
 * Thread body that hands control to GravatarCache.processRequests, which loops until the thread is
 * interrupted.
 */
package norterex;

class GravatarFetchThread extends Thread {
   final GravatarCache owner;

   @Override
   public void run() {
      this.owner.processRequests();
   }

   GravatarFetchThread(GravatarCache owner, String name) {
      super(name);
      this.owner = owner;
   }
}
