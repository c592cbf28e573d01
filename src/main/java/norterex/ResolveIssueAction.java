/*
 * Records the chosen resolution on the resolve dialog, then closes it with code 2.
 */
package norterex;

import java.util.List;

class ResolveIssueAction extends UiAction
{
  ResolveIssueAction(ResolveIssueDialog owner, String name, List resolutions)
  {
    super(name);
    this.owner = owner;
    this.resolutions = resolutions;
  }

  @Override
  protected boolean canEnable() {
		// Enabled when there is no version list or at least one version is selected.
		return owner.selectedVersions == null || owner.selectedVersions.size() > 0;
	}

  @Override
  protected void executeAction()
  {
    if (owner.resolutionSelector != null) {
			owner.selectedResolution = (FieldValue) owner.resolutionSelector.getSelectedItem();
		} else {
			// Without a selector the first resolution is used, so the list must not be empty.
			owner.selectedResolution = (FieldValue)resolutions.get(0);
		}
		owner.close(2);
  }

  final List resolutions;
  final ResolveIssueDialog owner;
}
