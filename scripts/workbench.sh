#!/bin/bash
# Starts the Eclipse 4.34 IDE workbench, made of bundles from Maven Central, with the plug-in and the
# IXAnalysis stand-in bundle, on the display $DISPLAY (e.g. Xvfb). Build first (mvn package).
# Usage: DISPLAY=:91 scripts/workbench.sh [run folder, default /tmp/mdcms-workbench]
#   BUILD=folder of the built jars (default target); LOGLEVEL=the plug-in's log level (INFO);
#   KEEP=1 keeps the workspace and workbench state of the last start (a restart), else each start
#   gets a fresh workspace.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=$(realpath -m "${1:-/tmp/mdcms-workbench}"); BUILD=${BUILD:-target}; P=$RUN/plugins
if [ ! -f "$P/.done" ]; then
	rm -rf "$P"; mkdir -p "$P" "$RUN/tools"
	# the workbench: the pom's provided dependencies, less the compile-only jars
	mvn -q -B dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory="$P" \
		-DexcludeArtifactIds=osgi.annotation,org.osgi.namespace.implementation
	# runtime bundles that no platform pom names (jna: the plug-in's svnkit holds an older one), bnd, and
	# the launcher, which (unlike the framework's own main) ends the JVM when the workbench exits
	for a in org.apache.felix:org.apache.felix.scr:2.2.12 org.osgi:org.osgi.service.component:1.5.1 \
		org.osgi:org.osgi.util.promise:1.3.0 org.osgi:org.osgi.util.function:1.2.0 org.osgi:org.osgi.service.cm:1.6.1 \
		org.eclipse.platform:org.eclipse.equinox.event:1.7.100 \
		net.java.dev.jna:jna:5.15.0 net.java.dev.jna:jna-platform:5.15.0 biz.aQute.bnd:biz.aQute.bnd:7.1.0 \
		org.eclipse.platform:org.eclipse.equinox.launcher:1.6.1000; do
		mvn -q -B dependency:copy -Dartifact=$a -DoutputDirectory="$P"
	done
	mv "$P"/biz.aQute.bnd-*.jar "$RUN/tools/bnd.jar"; mv "$P"/org.eclipse.equinox.launcher-*.jar "$RUN/tools/launcher.jar"
	# jars that e4 needs as bundles (commons-jxpath again, without its hard imports)
	printf 'Import-Package: *;resolution:=optional\nExport-Package: *;version=${Bundle-Version}\n' > "$RUN/tools/wrap.bnd"
	for j in "$P"/{batik-,xmlgraphics-commons,xml-apis-ext,commons-logging,commons-jxpath}*.jar; do
		n=$(basename "$j" .jar); v=${n##*-}; n=${n%-*}; b=org.apache.${n//-/.}
		if [ "$n" = xml-apis-ext ]; then b=org.w3c.css.sac; v=1.3.0; fi
		java -jar "$RUN/tools/bnd.jar" wrap -b $b -v $v -p "$RUN/tools/wrap.bnd" -o "$P/$b-$v.jar" "$j" && rm "$j"
	done
	touch "$P/.done"
fi
mkdir -p "$RUN/own" "$RUN/conf" "$RUN/home/mdcms"
# the plug-in's settings at the first start: the template, with the IFS folder of the sample data
S=$RUN/home/mdcms/mdcms.properties
[ -f "$S" ] || sed "s#^IFS_FOLDER=.*#IFS_FOLDER=$PWD/scripts/sample-ifs#" src/main/resources/resperm/mdcms.properties > "$S"
cp "$BUILD"/com.md.mdcms-1.0.0.jar "$BUILD"/com.md.mdcms-1.0.0-xa-broker.jar "$RUN/own/"
B=
for j in "$P"/*.jar "$RUN"/own/*.jar; do
	case $(basename "$j") in
		org.eclipse.osgi-3*) continue;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s=@2:start;;
		org.eclipse.core.runtime-*) s=@start;;
		# the plug-in starts with the workbench, so that its IXAnalysis contribution is in the menus
		com.md.mdcms-1.0.0.jar) s=@start;;
		*) s=;;
	esac
	B=$B,reference:file:$j$s
done
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "${B#,}" > "$RUN/conf/config.ini"
ARGS=(-clearPersistedState)
if [ "${KEEP:-}" = 1 ]; then ARGS=(); else rm -rf "$RUN/workspace"; fi
export HOME=$RUN/home
exec java -Duser.home="$HOME" -Dlog4j2.level=${LOGLEVEL:-INFO} -Dosgi.framework=file:"$P"/org.eclipse.osgi-3.22.0.jar \
	-jar "$RUN/tools/launcher.jar" -install "$RUN" -nosplash -configuration "$RUN/conf" -data "$RUN/workspace" \
	-consoleLog -clean "${ARGS[@]}"
