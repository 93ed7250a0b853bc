#!/usr/bin/env bash
# Stand-in network for SuperNova (not part of the program): two network namespaces joined by a
# veth pair, so that no traffic of the program leaves this machine.
#   <ns>-host 198.51.100.1/24  the program (or the tests) runs here: it sees exactly one interface
#   <ns>-dev  198.51.100.2/24  the stand-ins run here (stubs/start-standins.sh, if present)
# Usage (as root): stubs/netns.sh COMMAND [ARGS...]   runs COMMAND in <ns>-host, removes all on exit.
# SN_NS sets the name prefix (default "sn"), so that several runs can live side by side.
set -u
here=$(cd "$(dirname "$0")" && pwd)
ns=${SN_NS:-sn}
host=$ns-host dev=$ns-dev
export SN_HOST_IP=198.51.100.1 SN_DEV_IP=198.51.100.2 SN_DEV_NS=$dev

cleanup() {
    ip netns pids "$dev" 2>/dev/null | xargs -r kill 2>/dev/null
    sleep 0.3
    ip netns pids "$dev" 2>/dev/null | xargs -r kill -9 2>/dev/null
    ip netns del "$host" 2>/dev/null
    ip netns del "$dev" 2>/dev/null
}
cleanup
trap cleanup EXIT INT TERM

ip netns add "$host" && ip netns add "$dev" || exit 1
ip link add "$ns-vh" netns "$host" type veth peer name "$ns-vd" netns "$dev" || exit 1
for n in "$host" "$dev"; do ip -n "$n" link set lo up; done
ip -n "$host" addr add $SN_HOST_IP/24 brd + dev "$ns-vh"
ip -n "$dev" addr add $SN_DEV_IP/24 brd + dev "$ns-vd"
ip -n "$host" link set "$ns-vh" up
ip -n "$dev" link set "$ns-vd" up
ip -n "$host" route add 224.0.0.0/4 dev "$ns-vh"
ip -n "$dev" route add 224.0.0.0/4 dev "$ns-vd"

if [ -x "$here/start-standins.sh" ]; then
    ip netns exec "$dev" "$here/start-standins.sh" &
fi

ip netns exec "$host" "$@"
