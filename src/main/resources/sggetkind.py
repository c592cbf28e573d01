# NorteRex Mercurial extension: tells whether a path is a file in a changeset; prints "file" or
# "directory" (read by norterex.FileKindQuery).
from mercurial import registrar, scmutil

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


@command(b'sggetkind', [], b'hg sggetkind NODE PATH')
def sggetkind(ui, repo, node, path):
    ctx = scmutil.revsingle(repo, node)
    ui.write(b'file\n' if path in ctx else b'directory\n')
