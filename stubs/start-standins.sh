#!/usr/bin/env bash
# Starts the stand-ins for the hosts SuperNova talks to (not part of the program). stubs/netns.sh runs it,
# as root, inside the "-dev" network namespace (198.51.100.2); it installs nothing (see stubs/install.sh).
#   device/DeviceStandIn.java  transmitter + receiver + RDM device: 237.1.1.1:37895 and UDP 50001
#   olad (Debian ola)          Art-Net node with OLA's dummy RDM responders (UDP 6454), E1.31/sACN
#                              receiver for universes 1 and 2; read back with e.g.
#                              ip netns exec $SN_DEV_NS ola_recorder -r FILE -u 1 --duration 5
#   python3 -m http.server     update site, http://198.51.100.2:8000/ = stubs/site
#   python3 -m aiosmtpd        mail server, 198.51.100.2:8025, prints every message it receives
#   prowl-listener.py          Prowl API stand-in, http://198.51.100.2:8081/publicapi/add
# Logs go to $SN_STANDIN_LOGS (default /tmp/sn-standins-<namespace>). Runs until its processes are killed.
set -u
here=$(cd "$(dirname "$0")" && pwd)
ip=${SN_DEV_IP:-198.51.100.2}
logs=${SN_STANDIN_LOGS:-/tmp/sn-standins-${SN_DEV_NS:-dev}}
py=/usr/bin/python3
mkdir -p "$logs/ola" || exit 1

java "$here/device/DeviceStandIn.java" "$ip" > "$logs/device.log" 2>&1 &

PYTHONUNBUFFERED=1 $py -m http.server 8000 --bind "$ip" --directory "$here/site" > "$logs/update-site.log" 2>&1 &
PYTHONUNBUFFERED=1 $py -m aiosmtpd -n -l "$ip:8025" > "$logs/smtp.log" 2>&1 &
$py "$here/prowl-listener.py" "$ip" 8081 > "$logs/prowl.log" 2>&1 &

# olad refuses to run as root; it runs as nobody with a private config: only the Art-Net, E1.31 and
# Dummy plugins, Art-Net input port 0 and the dummy RDM responders on universe 1, E1.31 on universes 1, 2.
cd "$logs/ola"
for p in espnet ftdidmx gpio karate kinet milinst opendmx openpixelcontrol osc pathport renard sandnet \
    shownet spi stageprofi uartdmx usbdmx usbserial; do
    echo "enabled = false" > "ola-$p.conf"
done
printf '%s\n' "enabled = true" "ip = $ip" "net = 0" "subnet = 0" "output_ports = 4" "short_name = StandIn Art-Net" \
    "long_name = OLA Art-Net node (SuperNova stand-in)" "use_limited_broadcast = false" "always_broadcast = false" \
    "use_loopback = false" > ola-artnet.conf
printf '%s\n' "enabled = true" "ip = $ip" "input_ports = 2" "output_ports = 0" > ola-e131.conf
printf '%s\n' "enabled = true" "dummy_device_count = 1" "dimmer_count = 1" "dimmer_subdevice_count = 4" \
    "moving_light_count = 1" "sensor_device_count = 1" "network_device_count = 0" "advanced_dimmer_count = 0" \
    "ack_timer_count = 0" > ola-dummy.conf
printf '%s\n' "1-1-O-0 = 1" "2-1-I-0 = 1" "11-1-I-0 = 1" "11-1-I-1 = 2" > ola-port.conf
chown -R nobody:nogroup "$logs/ola"
setpriv --reuid=nobody --regid=nogroup --clear-groups olad -c "$logs/ola" --no-http --no-register-with-dns-sd -l 2 > "$logs/olad.log" 2>&1 &

echo "stand-ins on $ip, logs in $logs"
wait
