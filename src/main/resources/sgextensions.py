# NorteRex Mercurial extension: lists the names of the extensions enabled for the repository,
# one per line (read by norterex.EnabledExtensions); shelve is built in since hg 5.
from mercurial import commands, extensions, registrar

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


@command(b'sgextensions', [], b'hg sgextensions')
def sgextensions(ui, repo):
    for name, module in extensions.extensions(ui):
        ui.write(name + b'\n')
    if b'shelve' in commands.table:
        ui.write(b'shelve\n')
