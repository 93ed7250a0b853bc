#!/usr/bin/env bash
# Installs the Debian packages the stand-ins and the namespaced runs need (not part of the program):
# olad (ola), the mail server (python3-aiosmtpd), Xvfb (xvfb, xauth for xvfb-run), ip netns (iproute2), setpriv (util-linux).
# The JDK that builds the program also runs stubs/device/DeviceStandIn.java. Run once, as root;
# stubs/start-standins.sh installs nothing.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq ola python3-aiosmtpd xvfb xauth iproute2 util-linux >/dev/null
