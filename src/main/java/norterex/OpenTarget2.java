/*
 * Lists four targets: project, log, blame and deepGit.
 */
package norterex;

public enum OpenTarget2 {
   project, log, blame, deepGit;

   private OpenTarget2() {
   }
}
