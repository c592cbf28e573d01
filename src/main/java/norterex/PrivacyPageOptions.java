/*
 * Report source for the privacy page that always reports itself as selected and takes its
 * description from the page's preferences.
 */
package norterex;

class PrivacyPageOptions implements ReportSource {
  final PrivacyPage page;

  PrivacyPageOptions(PrivacyPage page) {
    this.page = page;
  }

  @Override
  public boolean isSelected() {
    return true;
  }

  @Override
  public String getDescription() {
    return this.page.repoContext.getDescription();
  }
}
