# NorteRex Mercurial extension: lists the names of the extensions enabled for the repository,
# one per line (read by norterex.EnabledExtensions).
from mercurial import extensions, registrar

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


@command(b'sgextensions', [], b'hg sgextensions')
def sgextensions(ui, repo):
    for name, module in extensions.extensions(ui):
        ui.write(name + b'\n')
