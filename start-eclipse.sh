#!/bin/bash
# Starts an Eclipse 4.26 IDE (assembled as in ECLIPSE.md, under target/eclipse) with FreeMarker
# and the project's bundles on a workspace: ./start-eclipse.sh WORKSPACE [-consoleLog ...]
# Without a display: Xvfb :77 -screen 0 1280x900x24 &  then  DISPLAY=:77 ./start-eclipse.sh ...
set -e
[ $# -ge 1 ] || { echo "usage: $0 WORKSPACE [eclipse args]" >&2; exit 1; }
WS=$(realpath -m "$1"); shift
REPO=$(cd "$(dirname "$0")" && pwd)
DIR=$REPO/target/eclipse
P=$DIR/plugins

DEBS="libeclipse-ui-ide-application-java libeclipse-ui-editors-java libeclipse-ui-views-java
 libequinox-launcher-java libfelix-scr-java libequinox-event-java libatinject-jsr330-api-java
 libgeronimo-annotation-1.3-spec-java libicu4j-java libeclipse-emf-ecore-change-java
 libcommons-jxpath-java libbatik-java libservlet-api-java libxml-commons-external-java libjna-java
 libeclipse-ui-navigator-resources-java libeclipse-ui-views-properties-tabbed-java libxz-java
 libeclipse-ltk-core-refactoring-java libeclipse-ltk-ui-refactoring-java libeclipse-team-core-java
 libeclipse-team-ui-java"
dpkg -s $DEBS >/dev/null 2>&1 || { apt-get update && apt-get install -y --no-install-recommends $DEBS; }

MVN="org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.cm:1.6.1
 org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.metatype:1.4.1
 org.osgi:org.osgi.service.device:1.1.1 org.osgi:org.osgi.service.provisioning:1.2.0
 org.osgi:org.osgi.service.upnp:1.2.1 org.osgi:org.osgi.service.useradmin:1.1.1
 org.osgi:org.osgi.service.wireadmin:1.0.2 org.osgi:org.osgi.service.component:1.5.1
 org.osgi:org.osgi.util.promise:1.3.0 org.osgi:org.osgi.util.function:1.2.0
 org.bouncycastle:bcpg-jdk18on:1.72 org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcutil-jdk18on:1.72
 org.eclipse.platform:org.eclipse.swt:3.122.0 org.eclipse.platform:org.eclipse.swt.gtk.linux.$(uname -m):3.122.0
 org.freemarker:freemarker:2.3.34"
mkdir -p "$P" "$DIR/configuration"
for a in $MVN; do
	IFS=: read -r g n v <<< "$a"
	[ -f "$P/$n-$v.jar" ] || (cd "$DIR" && mvn -q -B dependency:copy -Dartifact="$a" -DoutputDirectory="$P")
done

JARS="core/target/OBNONIX_PLUGIN_CORE-1.0.0.jar 001_obnonix/target/DALBEVO-1.0.0.jar
 002_costo/target/DALLEVIO-1.0.0.jar 003_drasaro/target/DRASARO-1.0.0.jar"
for j in $JARS; do [ -f "$REPO/$j" ] || (cd "$REPO" && mvn -B install -DskipTests); done

for j in org.apache.felix.scr atinject-jsr330-api icu4j geronimo-annotation-1.3-spec commons-jxpath batik-css \
	batik-util batik-i18n batik-gui-util batik-dom batik-parser batik-xml servlet-api xml-apis-ext jna jna-platform xz; do
	ln -sf /usr/share/java/$j.jar "$P"
done
ln -sf /usr/lib/eclipse/plugins/*.jar "$P"
for j in $JARS; do ln -sf "$REPO/$j" "$P"; done

B=
for f in "$P"/*.jar; do
	case ${f##*/} in
	org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
	org.apache.felix.scr*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) s=@2:start ;;
	org.eclipse.core.runtime_*) s=@start ;;
	*) s= ;;
	esac
	B="$B${B:+,}reference:file:$f$s"
done
cat > "$DIR/configuration/config.ini" <<EOF
osgi.bundles=$B
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.framework=file:$P/org.eclipse.osgi_3.18.200.jar
EOF
exec java -jar "$P"/org.eclipse.equinox.launcher_1.6.400.jar -configuration "$DIR/configuration" \
	-data "$WS" -nosplash -clean "$@"
