/*
 * Carries what BitbucketPushHandler's runner found to the form step. runInEdt builds the default
 * commit form from the stored message, the commit's repository, the handler's project, the
 * template commit lookup and the message template. It then gives that form to the consumer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitMessageFormCallback implements EdtResult {
  final MessageFormConsumer consumer;
  final String commitMessage;
  final EditableCommit commit;
  final AppRegistry result;
  /**
   * Holds the text returned by CommitSupport.searchMessageTemplate.
   */
  final String templateName;
  final BitbucketPushHandler owner;

  CommitMessageFormCallback(BitbucketPushHandler owner, MessageFormConsumer consumer, String commitMessage, EditableCommit commit, AppRegistry result, String templateName) {

    this.owner = owner;
    this.consumer = consumer;
    this.commitMessage = commitMessage;
    this.commit = commit;
    this.result = result;
    this.templateName = templateName;
  }

  @Override
  public void runInEdt( @NotNull DialogParent progress ) {
    if( progress == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      this.consumer.consumeCommitMessageFormInEdt( CommitSupport.createDefaultCommitNode( this.commitMessage, this.commit.getRepository(), this.owner.project, this.result, this.templateName, progress ) );
    }
  }
}
