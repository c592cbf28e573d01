/*
 * Holds the revision, settings, changeset and task runner captured when the frame builds it. When
 * executed, it hands them to AnnotateCompareAction.scheduleLineDiff along with helpers built from
 * the frame's owner and repository.
 */
package norterex;

import java.util.List;

class AnnotateDiffWithPreviousAction extends UiAction {
   final AnnotateSettings request;
   final RevisionEntry node;
   final Changeset session;
   final TaskRunner3 progress;
   final GitAnnotateFrame factory;

   AnnotateDiffWithPreviousAction(GitAnnotateFrame factory, String name, AnnotateSettings request, RevisionEntry node, Changeset session, TaskRunner3 progress) {
      super(name);
      this.factory = factory;
      this.request = request;
      this.node = node;
      this.session = session;
      this.progress = progress;
   }

   @Override
   protected void executeAction() {
      // The items are read from the settings when the action runs rather than at construction, so
      // the call sees whatever the settings return at that moment.
      List entries = this.request.getItems();
      AnnotateCompareAction.scheduleLineDiff(this.node, entries, this.session.getRoot(), this.factory.owner.getPreferences().getDateFormatSettings(), new ControlShellTask(this.factory, this.factory.getRepository()), this.progress, new ClientEnvironmentFactory(this.factory.owner.getEnvironmentServices(), false, this.factory.getRepository()), this.factory.owner.getRepositoryIndexes());
   }
}
