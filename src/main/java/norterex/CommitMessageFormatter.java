/*
 * Builds commit message text from an optional template, passing it through two line-prefix codecs.
 * When rules are enabled, it attaches SVN info taken from the HEAD commit and from pending
 * cherry-pick state. format picks its path from useRules, includeRules and whether pending state
 * exists. cleanUp then hands the pending message to the history and clears both pending stores.
 * applyTo rewrites the repository's merge message through the same normalization.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMessageFormatter {
   private final String template;
   private final CommitMessageHistory history;
   private final boolean useRules;

   public static void applyTo(GitRepositoryHandle repo) throws NorteRexException {
      String template = normalize(repo.readMergeMsg());
      // Nothing is written when normalization yields an empty string, which is what a null merge
      // message produces.
      if (!"".equals(template)) {
         repo.writeMergeMsg(template);
      }

   }

   public CommitMessageFormatter(@Nullable String template, CommitMessageHistory history, boolean useRules) {
      this.template = template;
      this.history = history;
      this.useRules = useRules;
   }

   @NotNull
   public String format(ClientEnvironment env, boolean includeRules) throws NorteRexException {
      String message = normalize(this.template);
      if (!this.useRules) {
         return includeRules ? applyRule(message, resolveRule(env)) : message;
      } else {
         // Pending cherry-pick state takes precedence: without includeRules it is serialized
         // alone, and with includeRules it is merged with the HEAD's info.
         MaybeValue state = PendingCherryPickState.forRepository(env.getRepository()).readPending();
         if (state == null) {
            return includeRules ? applyRule(message, resolveRule(env)) : message;
         } else if (!includeRules) {
            return CommitInfoResolver.serializeInfo(state, message);
         } else {
            MaybeValue rule = resolveRule(env);

            MaybeValue merged;
            try {
               if (false) throw (CommitParseException) null;
               // When HEAD has no parsable info, null goes in as the first merge argument and the
               // pending state's value as the second.
               merged = MaybeValue.of(SvnProperties.merge(rule != null ? rule.getValue() : null, state.getValue()));
            } catch (CommitParseException e) {
               throw new NorteRexException(e);
            }

            return CommitInfoResolver.serializeInfo(merged, message);
         }
      }
   }

   public void cleanUp(ClientEnvironment env) throws NorteRexException {
      PendingMessage message = PendingMessage.load(env.getRepository());
      this.history.resetMessage(message.getMessage());
      message.clear();
      PendingCherryPickState.forRepository(env.getRepository()).clear();
   }

   @Nullable
   private static MaybeValue resolveRule(ClientEnvironment env) throws NorteRexException {
      GitRepositoryHandle gitRepository = env.getGitRepo();
      TextSource2 head = gitRepository.resolveHead();
      // Without a resolvable HEAD there is no commit message to read info from, so no rule
      // applies.
      if (head == null) {
         return null;
      } else {
         String message = gitRepository.getCommitInfo(head).getMessage();

         MaybeValue info;
         try {
            if (false) throw (GitException) null;
            info = CommitInfoResolver.parseSvnInfo(message);
         } catch (GitException e) {
            throw ExceptionMapper.toUserError(e);
         }

         // A parse result without a value becomes null, so applyRule returns the message
         // unchanged.
         return info.getValue() != null ? info : null;
      }
   }

   @NotNull
   private static String applyRule(@NotNull String message, @Nullable MaybeValue rule) {
      if (rule == null) {
         return message;
      } else {
         return CommitInfoResolver.serializeInfo(rule, TextUtils.nullToEmpty(message));
      }
   }

   @NotNull
   private static String normalize(@Nullable String message) {
      // A null message becomes an empty string; otherwise the cherry-pick ref prefix is applied
      // first and the SVN metadata codec second.
      return message == null ? "" : GitSvnMetadataCodec.createCodec().prefixLinesOrFail(CommitInfoResolver.createCherryPickRef().prefixLinesOrFail(message));
   }
}
