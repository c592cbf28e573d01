package norterex;

class LoginAcceptAction extends ChangeSink
{
  LoginAcceptAction(LoginDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public void run(){
  	dialog.completeAffirmation();
  }

  final LoginDialog dialog;
}
