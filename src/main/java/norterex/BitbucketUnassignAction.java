/*
 * Holds an action that, once AbstractBitbucketAction has resolved an authenticated client, calls
 * replyToComment on that client with the revision and key captured at construction.
 * BitbucketActionFactory builds it in createUnassign, which createForRef calls after casting its
 * arguments. The factory reference is stored with the other values, but perform reads only the
 * revision and key.
 */
package norterex;

class BitbucketUnassignAction extends AbstractBitbucketAction {
   /**
    * The revision and key are fixed at construction and read on each perform, so running the
    * action again repeats the same call.
    */
   final AbstractRevision target;
   final String key;
   final BitbucketActionFactory factory;

   BitbucketUnassignAction(BitbucketActionFactory factory, ServiceContext service, AbstractRevision target, String key) {
      super(service);
      this.factory = factory;
      this.target = target;
      this.key = key;
   }

   /**
    * All nine arguments are null-checked, even though only the client is used. perform declares no
    * throws clause, so replyToComment cannot raise a checked exception here.
    */
   @Override
   protected void perform(@org.jetbrains.annotations.NotNull RepositoryRoot repository, @org.jetbrains.annotations.NotNull StashClient bitbucketTarget, @org.jetbrains.annotations.NotNull ClientEnvironment environment, @org.jetbrains.annotations.NotNull OutputLineSink console, @org.jetbrains.annotations.NotNull PathChangeListener events, @org.jetbrains.annotations.NotNull ObjectConsumer consumer, @org.jetbrains.annotations.NotNull ProgressMonitor monitor, @org.jetbrains.annotations.NotNull CancelToken cancelToken, @org.jetbrains.annotations.NotNull DialogParent parent) {
      if (repository == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (bitbucketTarget == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (environment == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else if (console == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else if (events == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
      } else if (consumer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
      } else if (monitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
      } else if (cancelToken == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
      } else if (parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
      } else {
         bitbucketTarget.replyToComment(this.target, this.key);
      }
   }
}
