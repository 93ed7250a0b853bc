#!/usr/bin/env bash
# Starts SuperNova (target/supernova.jar, built with `mvn -B package -DskipTests`) against the stand-ins
# of stubs/start-standins.sh, on this machine only (not part of the program). Run as root:
#   stubs/run-supernova.sh [program arguments]
# It uses the user's X display when DISPLAY is a local one (":0"), otherwise (or with SN_XVFB=1) Xvfb.
# Working directory: $SN_WORK (default target/run), where the program keeps Config.properties,
# secret.key, supernova.db and manufacturers.json. A manufacturers.json naming the stand-ins' RDM
# manufacturers is put there if none exists (the program would otherwise try rdm.openlighting.org).
# The update site publishes version 2.0.0 (this build), so the start-up update check finds no update;
# write a higher version into stubs/site/version.txt to see the update prompt.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
jar=$(dirname "$here")/target/supernova.jar
work=${SN_WORK:-$(dirname "$here")/target/run}

if [ "${SN_INNER:-}" = 1 ]; then # inside the program's namespace: wait for the update site, then start
    for _ in $(seq 100); do (exec 3<>"/dev/tcp/$SN_DEV_IP/8000") 2>/dev/null && break; sleep 0.1; done
    cd "$work"
    exec java -Dsupernova.updateSite="http://$SN_DEV_IP:8000/" \
        -Dsupernova.prowlApi="http://$SN_DEV_IP:8081/publicapi/add" -jar "$jar" "$@"
fi

[ -f "$jar" ] || { echo "no $jar: build it with mvn -B package -DskipTests" >&2; exit 1; }
mkdir -p "$work"
[ -e "$work/manufacturers.json" ] || echo '{"manufacturers":[{"id":"31344","name":"Open Lighting (OLA dummy responders)"},{"id":"32752","name":"Prototype (SuperNova device stand-in)"}]}' > "$work/manufacturers.json"
export SN_INNER=1
if [[ ${DISPLAY:-} == :* && -z ${SN_XVFB:-} ]]; then
    exec "$here/netns.sh" "$here/run-supernova.sh" "$@"
fi
exec "$here/netns.sh" xvfb-run -a -s "-screen 0 1600x1000x24" "$here/run-supernova.sh" "$@"
