# NorteRex Mercurial extension: asks NorteRex for the credentials of HTTP(S) repositories.
#
# When a server asks for authentication and neither the URL nor the [auth] section of the
# Mercurial configuration gives user and password, the helper program is started as
#   <norterex.java> -cp <norterex.classpath> <norterex.mainClass> get <url>
# (com.miratra.hgapp.file.state.transport.ShHttpMain): it asks the running application over its
# local socket and prints the user name and the password on two lines, exit status 0; status 1
# means the user cancelled. When the server rejects the credentials and asks again, the helper is
# told with "fail <url>" and asked once more, up to three times. The helper finds the application
# through the environment variables norterex_intern_port and norterex_intern_httpId.
import os
import subprocess

from mercurial import error, extensions, httpconnection, pycompat, url as urlmod

testedwith = b'4.0 5.0 6.0'

MAX_ATTEMPTS = 3


def _helper(ui, command, authuri):
    """Runs the helper program; returns its output lines, or None if it did not succeed."""
    java = ui.config(b'norterex', b'java')
    classpath = ui.config(b'norterex', b'classpath')
    mainclass = ui.config(b'norterex', b'mainClass')
    if not java or not classpath or not mainclass:
        raise error.Abort(b'norterex_http: norterex.java, norterex.classpath and '
                          b'norterex.mainClass must be configured')
    args = [os.fsdecode(java), '-cp', os.fsdecode(classpath), os.fsdecode(mainclass),
            command, authuri]
    ui.debug(b'norterex_http: %s %s\n' % (pycompat.bytestr(command), pycompat.bytesurl(authuri)))
    proc = subprocess.Popen(args, stdin=subprocess.DEVNULL, stdout=subprocess.PIPE)
    out, _err = proc.communicate()
    if proc.returncode != 0:
        return None
    return out.decode('utf-8').splitlines()


def _configured(mgr, realm, authuri):
    """Whether the URL or the [auth] configuration already gives user and password."""
    user, passwd = mgr.passwddb.find_user_password(realm, authuri)
    if user and passwd:
        return True
    res = httpconnection.readauthforuri(mgr.ui, authuri, pycompat.bytesurl(user) if user else None)
    if res:
        auth = res[1]
        if (user or auth.get(b'username')) and auth.get(b'password'):
            return True
    return False


def _find_user_password(orig, self, realm, authuri):
    attempts = self.__dict__.setdefault('_norterex_attempts', {})
    attempt = attempts.get(authuri, 0)
    attempts[authuri] = attempt + 1

    if attempt == 0:
        if _configured(self, realm, authuri):
            return orig(self, realm, authuri)
    else:
        # asked again: the server rejected the credentials given before
        _helper(self.ui, 'fail', authuri)
        if attempt >= MAX_ATTEMPTS:
            raise error.Abort(b'http authorization failed for %s' % pycompat.bytesurl(authuri))

    lines = _helper(self.ui, 'get', authuri)
    if lines is None or len(lines) < 2:
        raise error.Abort(b'http authorization cancelled for %s' % pycompat.bytesurl(authuri))
    user, passwd = lines[0], lines[1]
    self.passwddb.add_password(realm, authuri, user, passwd)
    return user, passwd


def uisetup(ui):
    extensions.wrapfunction(urlmod.passwordmgr, 'find_user_password', _find_user_password)
