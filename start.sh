#!/bin/sh
# Starts a program from the runtime that the build gathers in runtime/target/repository/plugins:
#   ./start.sh bspcloner <workspace folder>   the BSP Cloner program
#   ./start.sh ide <workspace folder>         the Eclipse IDE workbench, host of the plug-ins made
#                                             for a C/C++ IDE (configuration editor, RuntimeTAD)
# Further arguments go to Eclipse. Each start writes the program's configuration/config.ini.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)/runtime/target/repository
case "$1" in
    # each program without the other's parts (the IDE keeps 008 and the utilities it needs)
    bspcloner) APP=com.elnerix.mqx.bspcloner.rcp.application
        LEAVE_OUT="com.elnerix.mqx.configuration.* com.elnerix.mqx.runtimeTAD_*" ;;
    ide) APP=org.eclipse.ui.ide.workbench; LEAVE_OUT="com.elnerix.mqx.bspcloner.[!u]*" ;;
    *) echo "usage: $0 bspcloner|ide <workspace folder> [eclipse arguments]" >&2; exit 2 ;;
esac
[ -n "$2" ] || { echo "usage: $0 $1 <workspace folder>" >&2; exit 2; }
WORKSPACE=$2
shift 2
CONF="$ROOT/configuration-$APP"
mkdir -p "$CONF"
BUNDLES=""
for JAR in "$ROOT"/plugins/*.jar; do
    NAME=$(basename "$JAR")
    set -f
    for PATTERN in $LEAVE_OUT; do
        case "$NAME" in $PATTERN) NAME= ;; esac
    done
    set +f
    case "$NAME" in
        ""|org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
        org.eclipse.equinox.common_*|org.apache.felix.scr_*|org.eclipse.equinox.event_*) START=@2:start ;;
        org.eclipse.core.runtime_*) START=@start ;;
        *) START= ;;
    esac
    BUNDLES="$BUNDLES${BUNDLES:+,}reference:file:$JAR$START"
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\n' "$BUNDLES" > "$CONF/config.ini"
exec java ${JAVA_OPTS} -Dosgi.framework="file:$(ls "$ROOT"/plugins/org.eclipse.osgi_*.jar)" \
    -jar "$(ls "$ROOT"/plugins/org.eclipse.equinox.launcher_*.jar)" \
    -install "$ROOT" -configuration "$CONF" -clean -application "$APP" -data "$WORKSPACE" \
    -consoleLog -nosplash "$@"
