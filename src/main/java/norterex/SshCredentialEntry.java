package norterex;

import com.miratra.dvcs.transport.ssh.SshCredentials;

class SshCredentialEntry implements VcsItem {
  final SshCredentials credential;
  final PathPrefixMap context;
  final CredentialsXmlStore owner;

  SshCredentialEntry(CredentialsXmlStore owner, SshCredentials credential, PathPrefixMap pathMap) {
    this.owner = owner;
    this.credential = credential;
    context = pathMap;
  }

  @Override
  public String getVcsName() {
    return "Git";
  }

  @Override
  public String getName() {
    return "ssh://" + credential.getUserName() + "@" + credential.getServerName();
  }

  @Override
  public String getText() {
    return credential.describeAuthentication(context);
  }

  @Override
  public void unregister() {
    synchronized (owner) {
      // The credential is removed before the usage check, so it cannot count as a user of its own
      // key. Running both steps under the store's lock keeps another thread from adding a
      // reference to the key in between.
      owner.sshCredentials.remove(credential);
      KeyFileCredential key = credential.getPrivateKey();
      if (key != null && !owner.isKeyInUse(key)) {
        owner.privateKeys.remove(key);
      }
    }
  }

  @Override
  public CredentialStore getNode() {
    return credential.getPassword();
  }
}
