/*
 * Completes the login dialog's affirmation once the awaited change succeeds.
 */
package norterex;

class LoginAcceptAction extends ChangeSink
{
  LoginAcceptAction(LoginDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public void onSuccess(){
  	dialog.completeAffirmation();
  }

  final LoginDialog dialog;
}
