import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * DeviceStandIn: stand-in hardware for running and testing SuperNova on one machine. It is not part
 * of the program and uses the JDK only. It plays:
 * - one transmitter (MAC 02:00:00:00:00:01, product id 12 36 = a one-port RDM flex type with proxy,
 *   unicast transport, flex mode transmitter, receiver or repeater) that announces itself with
 *   I_AM_ALIVE on 237.1.1.1:37895 every second and answers the management, Master and NovaNet
 *   requests on port 50001 of its address;
 * - one receiver (radio UID 4C55:10000001, flex mode receiver or repeater) reached by radio through
 *   the transmitter's port 1, which answers Node requests and takes an over-the-air firmware
 *   upgrade (chip status 0xA3, blocks 0xA4);
 * - one RDM device (UID 7FF0:00000001, E1.20 prototype range) behind that receiver, with two
 *   personalities, a temperature sensor and two manufacturer-specific parameters (0x8001 PWM
 *   frequency, get and set; 0x8002 serial number, get only); SLOT_INFO and SLOT_DESCRIPTION give
 *   the personality's slots (red, green, blue, each followed by its fine slot in "RGB 16 bit").
 * Every reply is computed from this state, and set-requests change it. A licence is never installed:
 * the answer is always "invalid for this unit" (3). Requests and replies are logged in hex on stdout.
 * New IP settings from the program (WRITE_IP_SETTINGS, DHCP off) move the transmitter: it adds the
 * address to its interface (the old one stays, the other stand-ins use it), announces from it and
 * answers unicast there. While another stand-in holds port 50001 of its address it answers no
 * unicast. A send that fails is logged and the stand-in goes on.
 * Usage: java DeviceStandIn.java [own IPv4 address, default 198.51.100.2] [--mac N]
 *        --mac N  the transmitter's MAC (and its ports' radio UIDs 4C55:0000NN01/02) end in N
 *                 (default 1): a second process with another MAC on the same address plays a second
 *                 transmitter sharing that IP address (its receiver and RDM device have the same
 *                 UIDs as the first one's)
 *        java DeviceStandIn.java --firmware a.b.c FILE   writes a receiver firmware image (.cci)
 */
public class DeviceStandIn {
	static final byte[] MAC = {2, 0, 0, 0, 0, 1}; // last byte from --mac
	static final byte[] RX_PRODUCT = {0x52, 0x58, 0, 1};
	static final String[][] PERSONALITIES = {{"RGB 8 bit", "3"}, {"RGB 16 bit", "6"}};
	static final int BLOCK = 288, SUBS = 24; // firmware block = 24 sub-blocks of 12 bytes
	static final Set<Integer> GET_PIDS = Set.of(0x20, 0x30, 0x50, 0x51, 0x60, 0x80, 0x81, 0x82, 0xC0, 0xC2, 0xE0, 0xE1, 0xF0, 0x120, 0x121, 0x200, 0x201, 0x400, 0x405, 0x1000, 0x8001, 0x8002);
	static final Set<Integer> SET_PIDS = Set.of(0x82, 0xE0, 0xF0, 0x201, 0x1000, 0x8001);
	final long start = System.currentTimeMillis();
	InetAddress own; // moves on new IP settings
	volatile DatagramSocket unicast; // port 50001 of own, while this stand-in holds it

	// transmitter
	String txLabel = "StandIn TX";
	byte[] wantedIp = new byte[4], mask = {(byte) 255, (byte) 255, (byte) 255, 0};
	int dhcp = 0, txCycles = 312, adaptation = 1, outputPower = 2, frequencyMode = 0, wired = 0, dmxCount = 0, flex = 0;
	int[] txSw = {1, 2, 21}, txBoot = {1, 0, 0}, identify = new int[2], login = {1, 1}, proxyMode = {1, 1};
	int[][] timeouts = new int[2][3];
	byte[][] blocks = new byte[2][59], proxyDelay = new byte[2][4];
	byte[][] portUid = {{0x4C, 0x55, 0, 0, MAC[5], 1}, {0x4C, 0x55, 0, 0, MAC[5], 2}};
	byte[] protocols = {4, 16}, blocked = new byte[84], dmx = new byte[512], unitId = new byte[16];
	String[] licences = {"Wired RDM"};
	final List<Rx> receivers = new ArrayList<>();
	int alives;

	static class Rx {
		long uid;
		int port = 1, signal = 200, identify, display, rdmState = 1, dhcp, protocol = 16, mode = 1, subnet, univIsChan, priority = 100, flex = 1;
		boolean radioMuted, linked = true;
		long universe = 1, binding;
		int[] sw = {1, 2, 21}, boot = {1, 0, 2};
		byte[] label = new byte[32], ip = {(byte) 198, 51, 100, 20}, mask = {(byte) 255, (byte) 255, (byte) 255, 0}, source = new byte[4];
		final List<Dev> devices = new ArrayList<>();
		// over-the-air upgrade: block being received, its sub-block mask, blocks done of total
		byte[] block = new byte[BLOCK];
		int subMask, done, total;
		int[] newSw;
		boolean inBootloader, verified;
		long busyUntil;
	}

	static class Dev {
		long uid;
		boolean muted;
		String label = "StandIn Fixture";
		int address = 1, personality = 1, identify, present = 250, lowest = 250, highest = 250, recorded = 250, pwm = 1200;
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 3 && args[0].equals("--firmware")) {
			writeFirmware(args[1], args[2]);
			return;
		}
		if (args.length == 3 && args[1].equals("--mac")) {
			MAC[5] = (byte) Integer.parseInt(args[2]);
		}
		DeviceStandIn s = new DeviceStandIn(InetAddress.getByName(args.length > 0 ? args[0] : "198.51.100.2"));
		new Thread(() -> s.run(s::management)).start();
		s.run(s::transport);
	}

	DeviceStandIn(InetAddress own) {
		this.own = own;
		for (int i = 0; i < 16; i++) {
			unitId[i] = (byte) (MAC[i % 6] * 31 + i * 17);
		}
		// port A: sACN (16), DMX out, universe 1, priority 100, source not set; port B unused
		blocks[0] = cat(16, 1, 0, 25, 0, 1, 0, 0, new byte[4], 0, 0, 2, 1, 100, 0, 0, new byte[40]);
		Rx rx = new Rx();
		rx.uid = 0x4C5510000001L;
		System.arraycopy("StandIn RX".getBytes(StandardCharsets.US_ASCII), 0, rx.label, 0, 10);
		Dev dev = new Dev();
		dev.uid = 0x7FF000000001L;
		rx.devices.add(dev);
		receivers.add(rx);
	}

	interface Loop {
		void run() throws Exception;
	}

	void run(Loop loop) {
		try {
			loop.run();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	static synchronized void log(String dir, byte[] b, int n) {
		StringBuilder sb = new StringBuilder(String.format("%tT.%<tL %s", new Date(), dir));
		for (int i = 0; i < n; i++) {
			sb.append(String.format(" %02X", b[i]));
		}
		System.out.println(sb);
	}

	/** Concatenates bytes: byte[] as is, Number or Character as one byte, String as ASCII. */
	static byte[] cat(Object... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (Object p : parts) {
			if (p instanceof byte[]) {
				o.writeBytes((byte[]) p);
			} else if (p instanceof String) {
				o.writeBytes(((String) p).getBytes(StandardCharsets.US_ASCII));
			} else {
				o.write(p instanceof Character ? (Character) p : ((Number) p).intValue());
			}
		}
		return o.toByteArray();
	}

	static byte[] be(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) (v >> (8 * (n - 1 - i)));
		}
		return b;
	}

	static long uid(byte[] b, int off, boolean reversed) {
		long v = 0;
		for (int i = 0; i < 6; i++) {
			v = v << 8 | (b[off + (reversed ? 5 - i : i)] & 0xFF);
		}
		return v;
	}

	static byte[] reversed(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return r;
	}

	static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	static String text(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, StandardCharsets.US_ASCII);
	}

	long minutes(long base) {
		return base + (System.currentTimeMillis() - start) / 60000;
	}

	// ---------------------------------------------------------------- management, 237.1.1.1:37895

	void management() throws Exception {
		MulticastSocket m = new MulticastSocket(37895);
		NetworkInterface nif = NetworkInterface.getByInetAddress(own);
		m.setNetworkInterface(nif);
		m.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, false);
		InetSocketAddress group = new InetSocketAddress("237.1.1.1", 37895);
		m.joinGroup(group, nif);
		new Thread(() -> run(() -> {
			for (;;) {
				try (MulticastSocket out = new MulticastSocket(new InetSocketAddress(own, 0))) { // from the address it has now
					out.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, false);
					send(out, group, alive());
				}
				Thread.sleep(1000);
			}
		})).start();
		byte[] buf = new byte[1500];
		for (;;) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			m.receive(p);
			byte[] b = Arrays.copyOf(buf, p.getLength());
			if (b.length < 8 || b[1] != 0 || !Arrays.equals(MAC, Arrays.copyOfRange(b, 2, 8))) {
				continue;
			}
			log("mgmt <-", b, b.length);
			synchronized (this) {
				if (b[0] == 0x68) {
					send(m, group, cat(0x69, 0, MAC, 0x55, 0x4C, 0x12, 0x36));
				} else if (b[0] == 4 && b.length >= 9) {
					txLabel = text(Arrays.copyOfRange(b, 9, Math.min(b.length, 9 + Math.min(b[8] & 0xFF, 31))));
				} else if (b[0] == 6 && b.length >= 17) {
					wantedIp = Arrays.copyOfRange(b, 8, 12);
					mask = reversed(Arrays.copyOfRange(b, 12, 16));
					dhcp = b[16];
					if (dhcp == 0 && !InetAddress.getByAddress(wantedIp).equals(own)) {
						moveTo(InetAddress.getByAddress(wantedIp), nif);
					}
					System.out.println("IP settings stored, address " + own.getHostAddress() + (dhcp != 0 ? " (no DHCP server here: it stays)" : ""));
				} else if (b[0] == 2) {
					for (int port = 0; port < 2 && 12 + 59 * (port + 1) <= b.length; port++) {
						blocks[port] = Arrays.copyOfRange(b, 12 + 59 * port, 12 + 59 * (port + 1));
					}
				}
			}
		}
	}

	/** Adds the address to the interface (with the prefix of the stored mask) and answers unicast there. */
	void moveTo(InetAddress to, NetworkInterface nif) throws Exception {
		int prefix = 0;
		for (byte x : mask) {
			prefix += Integer.bitCount(x & 0xFF);
		}
		new ProcessBuilder("ip", "addr", "add", to.getHostAddress() + "/" + prefix, "dev", nif.getName()).inheritIO().start().waitFor();
		if (NetworkInterface.getByInetAddress(to) == null) {
			return; // not taken: it stays where it is
		}
		own = to;
		alives = 0;
		if (unicast != null) {
			unicast.close();
		}
		new Thread(() -> run(this::transport)).start();
	}

	void send(DatagramSocket s, SocketAddress to, byte[] b) throws IOException {
		if (b[0] != 1 || alives++ == 0) { // I_AM_ALIVE is logged once per address
			log(s instanceof MulticastSocket ? "mgmt ->" : "->", b, b.length);
		}
		try {
			s.send(new DatagramPacket(b, b.length, to));
		} catch (IOException e) {
			System.out.println("send failed: " + e);
		}
	}

	/** I_AM_ALIVE: version bytes 02 02 02 02 (514, unicast mode), two port blocks, label, mask, DHCP. */
	synchronized byte[] alive() {
		byte[] b = new byte[171];
		System.arraycopy(cat(1, 0, MAC, 2, 2, 2, 2, blocks[0], blocks[1]), 0, b, 0, 130);
		byte[] l = txLabel.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(l, 0, b, 131, Math.min(l.length, 30));
		System.arraycopy(reversed(mask), 0, b, 166, 4);
		b[170] = (byte) dhcp;
		return b;
	}

	// ---------------------------------------------------------------- transport, port 50001

	void transport() throws Exception {
		DatagramSocket s;
		try {
			s = unicast = new DatagramSocket(new InetSocketAddress(own, 50001));
		} catch (BindException e) {
			System.out.println("DeviceStandIn on " + own.getHostAddress() + ": " + e.getMessage() + ", no unicast answers until new IP settings come");
			return;
		}
		System.out.println("DeviceStandIn on " + own.getHostAddress() + ": transmitter, receiver, RDM device ready");
		byte[] buf = new byte[2048];
		for (;;) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (SocketException e) {
				return; // closed: the transmitter moved to a new address
			}
			byte[] b = Arrays.copyOf(buf, p.getLength());
			if (b.length < 6 || b[0] != 42) {
				continue;
			}
			log("<-", b, b.length);
			byte[] r = null;
			synchronized (this) {
				try {
					r = handle(b[2] & 0xFF, b[3], Arrays.copyOfRange(b, 6, b.length));
				} catch (RuntimeException e) {
					e.printStackTrace(System.out);
				}
			}
			if (r != null) {
				send(s, p.getSocketAddress(), cat(42, b[1], b[2], 1, r.length & 0xFF, r.length >> 8, r));
			}
		}
	}

	/** Header byte 3: 4 reset (no reply), 6 port settings, 7 licences, 0 data with a letter at payload[1]. */
	byte[] handle(int port, int command, byte[] p) {
		int pi = Math.max(0, Math.min(1, port - 1));
		if (command == 6) {
			return novaNetPort(pi, p);
		} else if (command == 7) {
			return novaNetLicence(p);
		} else if (command == 0 && p.length == 2 && p[1] == 'H') {
			return coexistence();
		} else if (command != 0 || p.length < 3) {
			return null;
		}
		byte[] r = null;
		switch (p[1]) {
			case 'G':
			case 'S':
				r = master(pi, p[1] == 'S', p[2] & 0xFF, Arrays.copyOfRange(p, 3, p.length));
				return r == null ? bytes('e') : cat(p[1] + 32, p[2], r);
			case 'N':
				return p.length < 9 ? bytes('e') : node(port, p);
			case 'D':
				return discovery(port, p);
			case 'R':
				return p.length < 34 ? bytes('e') : rdm(port, p);
			default:
				return bytes('e');
		}
	}

	byte[] novaNetPort(int pi, byte[] p) {
		int sub = p.length > 0 ? p[0] & 0xFF : -1;
		switch (sub) {
			case 0x00:
				return protocols;
			case 0x02:
				return bytes(blocks[pi][0], blocks[pi][1]);
			case 0x03:
				if (p.length >= 3) {
					blocks[pi][0] = p[1];
					blocks[pi][1] = p[2];
				}
				return bytes(blocks[pi][0], blocks[pi][1]);
			case 0x04:
				return cat(proxyMode[pi], proxyDelay[pi]);
			case 0x05:
				if (p.length >= 6 && (p[1] == 1 || p[1] == 5)) {
					proxyMode[pi] = p[1];
					proxyDelay[pi] = Arrays.copyOfRange(p, 2, 6);
				}
				return cat(proxyMode[pi], proxyDelay[pi]);
			case 0x06:
				return bytes(wired);
			default:
				return new byte[0];
		}
	}

	byte[] novaNetLicence(byte[] p) {
		int sub = p.length > 0 ? p[0] & 0xFF : -1;
		if (sub == 0) {
			return bytes(licences.length, licences.length >> 8);
		} else if (sub == 1 && p.length >= 3) {
			int i = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
			return i < licences.length ? cat(0, i + 1, wired, licences[i].length(), licences[i]) : new byte[0];
		} else if (sub == 2) {
			return unitId;
		} else if (sub == 3) {
			return bytes(3, 0, 0); // licence is invalid for this unit: this stand-in accepts none
		}
		return new byte[0];
	}

	/**
	 * Coexistence reading: 'h', then per radio channel (84) the disturbance, our traffic and other
	 * networks. Our traffic hops over every channel that is not blocked; no other radio is heard here.
	 */
	byte[] coexistence() {
		byte[] r = new byte[253];
		r[0] = 'h';
		for (int i = 0; i < 84; i++) {
			r[85 + i] = (byte) (blocked[i] != 0 ? 0 : 100);
		}
		return r;
	}

	/** Master message: returns the data after the echoed letter and command, or null for 'e'. */
	byte[] master(int pi, boolean set, int c, byte[] a) {
		if (set) {
			int v = a.length > 0 ? a[0] : 0;
			switch (c) {
				case 0x00:
					if (a.length < 84) {
						return null;
					}
					blocked = Arrays.copyOf(a, 84);
					break;
				case 0x01:
					if (a.length < 3 || v < 0 || v > 2) {
						return null;
					}
					timeouts[pi][v] = (a[1] & 0xFF) | (a[2] & 0xFF) << 8;
					break;
				case 0x05:
					identify[pi] = v;
					break;
				case 0x0A:
					if (v < 0 || v > 3) {
						return null;
					}
					outputPower = v;
					break;
				case 0x0B:
					login[pi] = v;
					break;
				case 0x0D:
					if (v < 0 || v > 2) {
						return null;
					}
					flex = v;
					break;
				case 0x0F:
					if (v < 0 || v > 2) {
						return null;
					}
					frequencyMode = v;
					break;
				case 0x20:
					if (a.length < 4) {
						return null;
					}
					int at = (a[0] & 0xFF) | (a[1] & 0xFF) << 8, n = (a[2] & 0xFF) | (a[3] & 0xFF) << 8;
					n = Math.max(0, Math.min(Math.min(n, a.length - 4), 512 - at));
					System.arraycopy(a, 4, dmx, at, n);
					dmxCount = Math.max(dmxCount, at + n);
					break;
				case 0x30:
					adaptation = v;
					break;
				default:
					return null;
			}
			return a;
		}
		switch (c) {
			case 0x00:
				return blocked;
			case 0x02:
				return be(dmxCount, 2);
			case 0x03:
				return be(dmxCount > 0 ? 22727 : 0, 4); // DMX refresh period in microseconds
			case 0x04:
				return portUid[pi];
			case 0x06:
				return bytes(txBoot);
			case 0x07:
				return bytes(txSw);
			case 0x08:
				return be(txCycles, 4); // power cycles
			case 0x09:
				return be(minutes(48000), 4); // device hours, in minutes
			case 0x0A:
				return bytes(outputPower);
			case 0x0C:
				return bytes(3, 0, 0, 1, 2); // flex modes: count, 0, transmitter, receiver, repeater
			case 0x0D:
				return bytes(flex);
			case 0x0E:
				return bytes(3, 0, 1, 2);
			case 0x0F:
				return bytes(frequencyMode);
			case 0x1A:
				return bytes(4, 0, 1, 2, 3);
			case 0x20:
				return bytes(1);
			case 0x21:
				int at = a.length >= 3 ? (a[0] & 0xFF) << 8 | (a[1] & 0xFF) : 512;
				return at < 512 ? Arrays.copyOfRange(dmx, at, Math.min(512, at + (a[2] & 0xFF))) : null;
			case 0x30:
				return bytes(adaptation);
			default:
				return null;
		}
	}

	Rx receiver(int port, long uid) {
		for (Rx r : receivers) {
			if (r.port == port && r.uid == uid && r.linked) {
				return r;
			}
		}
		return null;
	}

	/** Node message to a receiver: 'n' command data, 'n' FF when unsupported, 't' when no receiver answers. */
	byte[] node(int port, byte[] p) {
		int c = p[8] & 0xFF, v = p.length > 9 ? p[9] : 0;
		byte[] a = Arrays.copyOfRange(p, 9, p.length);
		Rx r = receiver(port, uid(p, 2, true));
		if (r == null) {
			return bytes('t', c);
		}
		byte[] d;
		switch (c) {
			case 0x00:
				d = bytes(r.signal);
				break;
			case 0x01:
				r.identify = v;
				d = bytes(v);
				break;
			case 0x03:
				d = RX_PRODUCT;
				break;
			case 0x04:
				d = bytes(r.sw);
				break;
			case 0x05:
				d = bytes(r.boot);
				break;
			case 0x06:
			case 0x07:
				byte[] l = Arrays.copyOf((c == 6 ? "StandIn RX" : "StandIn").getBytes(StandardCharsets.US_ASCII), 40);
				d = Arrays.copyOfRange(l, 5 * (v & 7), 5 * (v & 7) + 5);
				break;
			case 0x08:
				d = be(minutes(9000), 4);
				break;
			case 0x09:
				d = be(87, 4);
				break;
			case 0x0B:
				r.display = v;
			case 0x0A:
				d = bytes(r.display);
				break;
			case 0x0C:
			case 0x0D:
				r.linked = false; // left the radio link: answers nothing until the stand-in restarts
				d = new byte[0];
				break;
			case 0x0E:
				d = new byte[0];
				break;
			case 0x10:
				r.flex = v == 1 || v == 2 ? v : r.flex;
			case 0x0F:
				d = bytes(r.flex);
				break;
			case 0x11:
				d = bytes(2, 0, 1, 2); // flex modes: count, 0, receiver, repeater
				break;
			case 0x23:
				r.rdmState = v;
			case 0x22:
				d = bytes(r.rdmState);
				break;
			case 0x24:
				d = v == 1 ? cat(1, be(r.binding >> 32, 2)) : cat(0, be(r.binding, 4));
				break;
			case 0x80:
				d = bytes(v, r.protocol, r.mode, (int) (r.universe >> 8), (int) r.universe);
				break;
			case 0x81:
				d = bytes(v, r.subnet, r.univIsChan, r.priority);
				break;
			case 0x8A:
				d = bytes(v, (int) (r.universe >> 24), (int) (r.universe >> 16));
				break;
			case 0x82:
				d = cat(v, r.source);
				break;
			case 0x83:
				d = cat(reversed(r.ip), r.dhcp);
				break;
			case 0x84:
				d = reversed(r.mask);
				break;
			case 0x85:
				d = bytes(protocols.length);
				break;
			case 0x86:
				d = cat(v, Arrays.copyOf(Arrays.copyOfRange(protocols, Math.min(4 * v, protocols.length), protocols.length), 4));
				break;
			case 0x89:
				int from = Math.min(12 * (v & 7), 32);
				d = cat(v, Arrays.copyOfRange(r.label, from, Math.min(from + 12, 32)));
				break;
			case 0x90:
				for (int i = 1; i < a.length && 12 * (v & 3) + i - 1 < 32; i++) {
					r.label[12 * (v & 3) + i - 1] = a[i];
				}
				d = bytes(1);
				break;
			case 0x91:
				if (a.length < 9) {
					return bytes('n', c, 0);
				}
				r.ip = reversed(Arrays.copyOfRange(a, 0, 4));
				r.mask = reversed(Arrays.copyOfRange(a, 4, 8));
				r.dhcp = a[8];
				d = bytes(1);
				break;
			case 0x92:
				if (a.length < 13) {
					return bytes('n', c, 0);
				}
				r.protocol = a[1];
				r.mode = a[2];
				r.universe = r.universe & 0xFFFF0000L | (a[3] & 0xFF) << 8 | (a[4] & 0xFF);
				r.subnet = a[5] & 0xFF;
				r.univIsChan = a[6];
				r.source = Arrays.copyOfRange(a, 7, 11);
				r.priority = a[11] & 0xFF;
				d = bytes(1);
				break;
			case 0x93:
				if (a.length < 3) {
					return bytes('n', c, 0);
				}
				r.universe = r.universe & 0xFFFF | ((long) (a[1] & 0xFF) << 24) | ((a[2] & 0xFF) << 16);
				d = bytes(1);
				break;
			case 0xA3:
				d = bytes(r.inBootloader ? 1 : 0, System.currentTimeMillis() < r.busyUntil ? 1 : 0, r.verified ? 1 : 0);
				break;
			case 0xA4:
				d = firmwareSubBlock(r, a);
				break;
			default:
				d = null;
		}
		return d == null ? bytes('n', 0xFF) : cat('n', c, d);
	}

	/**
	 * One 12-byte sub-block of a firmware block. When all 24 are in, the block is "written" (busy
	 * for 150 ms). The first block must carry "SNFW", this receiver's product id, the new version and
	 * the block count; it puts the receiver into its bootloader. After the last block the receiver
	 * leaves the bootloader running the new version. A block with missing sub-blocks is not verified.
	 */
	byte[] firmwareSubBlock(Rx r, byte[] a) {
		int i = a.length > 0 ? a[0] : -1;
		if (i < 0 || i >= SUBS) {
			return null;
		}
		if (i == 0) {
			r.subMask = 0;
			Arrays.fill(r.block, (byte) 0);
		}
		System.arraycopy(a, 1, r.block, 12 * i, Math.min(12, a.length - 1));
		r.subMask |= 1 << i;
		r.verified = false;
		if (r.subMask == (1 << SUBS) - 1) {
			r.busyUntil = System.currentTimeMillis() + 150;
			if (!r.inBootloader) {
				r.verified = text(Arrays.copyOf(r.block, 4)).equals("SNFW") && Arrays.equals(RX_PRODUCT, Arrays.copyOfRange(r.block, 4, 8));
				r.inBootloader = r.verified;
				r.newSw = new int[]{r.block[8], r.block[9], r.block[10]};
				r.total = r.block[11] & 0xFF;
				r.done = 1;
			} else {
				r.verified = true;
				r.done++;
			}
			if (r.inBootloader && r.done >= r.total && r.total > 1) {
				r.inBootloader = false;
				r.sw = r.newSw;
				System.out.println("receiver firmware upgraded to " + r.sw[0] + "." + r.sw[1] + "." + r.sw[2]);
			}
		}
		return bytes(i);
	}

	static void writeFirmware(String version, String file) throws IOException {
		String[] v = version.split("\\.");
		int blocks = 3;
		byte[] image = new byte[4 + BLOCK * blocks];
		System.arraycopy(cat(BLOCK >> 8, BLOCK, 0, blocks, "SNFW", RX_PRODUCT, Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), blocks), 0, image, 0, 16);
		for (int i = 16; i < image.length; i++) {
			image[i] = (byte) (i * 7);
		}
		try (FileOutputStream o = new FileOutputStream(file)) {
			o.write(image);
		}
	}

	// ---------------------------------------------------------------- discovery ('D') and RDM ('R')

	byte[] discovery(int port, byte[] p) {
		int sub = p[2];
		if (sub == 0x00 && p.length >= 15) { // radio DISC_UNIQUE_BRANCH over receivers
			long lo = uid(p, 3, true), hi = uid(p, 9, true);
			List<Rx> in = new ArrayList<>();
			for (Rx r : receivers) {
				if (r.port == port && r.linked && !r.radioMuted && r.uid >= lo && r.uid <= hi) {
					in.add(r);
				}
			}
			return in.isEmpty() ? bytes('d', 1) : in.size() > 1 ? bytes('d', 3) : cat('d', 2, reversed(be(in.get(0).uid, 6)));
		} else if (sub == 0x04 && p.length >= 10) { // radio mute (1) / unmute (0)
			long u = uid(p, 4, true);
			boolean found = false;
			for (Rx r : receivers) {
				if (r.port == port && r.linked && (u == 0xFFFFFFFFFFFFL || r.uid == u)) {
					r.radioMuted = p[3] == 1;
					found = true;
				}
			}
			return bytes('d', found || u == 0xFFFFFFFFFFFFL ? 5 : 6);
		} else if (sub == 0x07 && p.length >= 45) { // RDM DISC_UNIQUE_BRANCH behind a receiver
			List<Dev> devices = devices(port, uid(p, 3, true));
			if (devices == null) {
				return bytes(0x74);
			}
			long lo = uid(p, 9 + 24, false), hi = uid(p, 9 + 30, false);
			List<Dev> in = new ArrayList<>();
			for (Dev d : devices) {
				if (!d.muted && d.uid >= lo && d.uid <= hi) {
					in.add(d);
				}
			}
			return in.isEmpty() ? bytes(0x64, 7, 0) : in.size() > 1 ? bytes(0x64, 7, 1) : cat(0x64, 7, 2, be(in.get(0).uid, 6));
		}
		return bytes('e');
	}

	/** Devices reached through a recipient: FF..FF = all receivers of the port, 00..00 = the wired port (empty). */
	List<Dev> devices(int port, long recipient) {
		List<Dev> all = new ArrayList<>();
		if (recipient == 0xFFFFFFFFFFFFL) {
			for (Rx r : receivers) {
				if (r.port == port && r.linked && r.rdmState == 1) {
					all.addAll(r.devices);
				}
			}
			return all;
		}
		Rx r = receiver(port, recipient);
		return recipient == 0 ? all : r == null ? null : r.rdmState == 1 ? r.devices : all;
	}

	byte[] rdm(int port, byte[] p) {
		List<Dev> devices = devices(port, uid(p, 2, true));
		byte[] f = Arrays.copyOfRange(p, 8, p.length);
		long dest = uid(f, 3, false);
		if ((dest & 0xFFFFFFFFL) == 0xFFFFFFFFL) { // broadcast: applied to every device, no RDM answer
			for (Dev d : devices == null ? new ArrayList<Dev>() : devices) {
				if (dest >> 32 == 0xFFFF || dest >> 32 == d.uid >> 32) {
					respond(d, f);
				}
			}
			return bytes('e');
		}
		for (Dev d : devices == null ? new ArrayList<Dev>() : devices) {
			if (d.uid == dest) {
				return cat('r', respond(d, f));
			}
		}
		return bytes('t');
	}

	/** E1.20 response to request frame f (with start code): ACK, or NACK with a 2-byte reason. */
	byte[] respond(Dev d, byte[] f) {
		int cc = f[20] & 0xFF, pid = (f[21] & 0xFF) << 8 | (f[22] & 0xFF), pdl = Math.min(f[23] & 0xFF, f.length - 26);
		int sub = (f[18] & 0xFF) << 8 | (f[19] & 0xFF), v = pdl > 0 ? f[24] & 0xFF : -1, rpid = pid;
		boolean set = cc == 0x30;
		byte[] pd = Arrays.copyOfRange(f, 24, 24 + Math.max(0, pdl)), data = null;
		int nack = -1, fp = Integer.parseInt(PERSONALITIES[d.personality - 1][1]);
		int need = set ? (pid == 0xF0 || pid == 0x8001 ? 2 : pid == 0x82 ? -1 : 1) : (pid == 0xE1 || pid == 0x200 || pid == 0x201 ? 1 : pid == 0x51 ? 2 : -1);
		if (sub != 0 && !(set && sub == 0xFFFF)) {
			nack = 9; // sub-device out of range
		} else if (cc == 0x10) {
			if (pid == 2 || pid == 3) {
				d.muted = pid == 2;
				data = bytes(0, 0); // control field: no managed proxy, no sub-devices
			} else {
				nack = 0;
			}
		} else if (!GET_PIDS.contains(pid) || cc != 0x20 && !set) {
			nack = 0; // unknown PID
		} else if (set && !SET_PIDS.contains(pid)) {
			nack = 5; // unsupported command class
		} else if (need >= 0 && pdl != need || set && pid == 0x82 && pdl > 32) {
			nack = 1; // format error
		} else {
			switch (pid) {
				case 0x20: // QUEUED_MESSAGE: nothing queued, so an empty STATUS_MESSAGES
					rpid = 0x30;
				case 0x30:
					data = new byte[0];
					break;
				case 0x50:
					data = bytes(0, 0x80, 0, 0x81, 0, 0x82, 0, 0xC2, 0, 0xE0, 0, 0xE1, 0, 0xF0, 1, 0x20, 1, 0x21, 2, 0, 2, 1, 4, 0, 4, 5, 0x80, 1, 0x80, 2);
					break;
				case 0x51: // PARAMETER_DESCRIPTION: PID, PDL, data type, command class, type, unit, prefix, min, max, default, text
					int asked = (pd[0] & 0xFF) << 8 | (pd[1] & 0xFF);
					data = asked == 0x8001 ? cat(pd, 2, 5, 3, 0, 8, 0, be(200, 4), be(25000, 4), be(1200, 4), "PWM frequency")
						: asked == 0x8002 ? cat(pd, 12, 2, 1, 0, 0, 0, new byte[12], "Serial number") : null;
					nack = data == null ? 6 : -1;
					break;
				case 0x60:
					data = cat(1, 0, 0, 1, 1, 1, 1, 2, 0, 21, be(fp, 2), d.personality, PERSONALITIES.length, be(d.address, 2), 0, 0, 1);
					break;
				case 0x80:
					data = cat("StandIn LED Par");
					break;
				case 0x81:
					data = cat("StandIn");
					break;
				case 0x82:
					if (set) {
						d.label = new String(pd, StandardCharsets.US_ASCII);
						data = new byte[0];
					} else {
						data = cat(d.label);
					}
					break;
				case 0xC0:
					data = cat("1.2.21");
					break;
				case 0xC2:
					data = cat("1.0.0");
					break;
				case 0xE0:
					if (set) {
						if (v < 1 || v > PERSONALITIES.length) {
							nack = 6;
						} else {
							d.personality = v;
							data = new byte[0];
						}
					} else {
						data = bytes(d.personality, PERSONALITIES.length);
					}
					break;
				case 0xE1:
					if (v < 1 || v > PERSONALITIES.length) {
						nack = 6;
					} else {
						data = cat(v, be(Integer.parseInt(PERSONALITIES[v - 1][1]), 2), PERSONALITIES[v - 1][0]);
					}
					break;
				case 0xF0:
					int address = set ? (pd[0] & 0xFF) << 8 | (pd[1] & 0xFF) : d.address;
					if (address < 1 || address > 512) {
						nack = 6;
					} else if (set) {
						d.address = address;
						data = new byte[0];
					} else {
						data = be(d.address, 2);
					}
					break;
				case 0x120: // SLOT_INFO: per slot its offset, type (0 primary, 1 fine) and label (red 0x205 ..) or primary slot
					data = new byte[0];
					for (int s = 0, n = fp / 3; s < fp; s++) {
						data = cat(data, be(s, 2), s % n, be(s % n == 1 ? s - 1 : 0x205 + s / n, 2));
					}
					break;
				case 0x121: // SLOT_DESCRIPTION of the slot asked for
					int slot = pdl == 2 ? (pd[0] & 0xFF) << 8 | (pd[1] & 0xFF) : -1;
					if (slot < 0 || slot >= fp) {
						nack = pdl == 2 ? 6 : 1;
					} else {
						data = cat(be(slot, 2), new String[]{"Red", "Green", "Blue"}[slot / (fp / 3)], slot % (fp / 3) == 1 ? " fine" : "");
					}
					break;
				case 0x200:
					data = v != 0 ? null : cat(0, 0x00, 0x01, 0x01, be(-200, 2), be(1000, 2), be(100, 2), be(600, 2), 3, "Temperature");
					nack = data == null ? 6 : -1;
					break;
				case 0x201:
					if (v != 0 && !(set && v == 0xFF)) {
						nack = 6;
						break;
					}
					if (set) { // reset lowest, highest and recorded to the present value
						d.lowest = d.highest = d.recorded = d.present;
					} else { // 0.1 degC: heats up by 0.5 per reading while identifying, cools back to 25.0
						int target = d.identify == 1 ? 450 : 250;
						d.present += Integer.signum(target - d.present) * Math.min(5, Math.abs(target - d.present));
						d.lowest = Math.min(d.lowest, d.present);
						d.highest = Math.max(d.highest, d.present);
					}
					data = cat(0, be(d.present, 2), be(d.lowest, 2), be(d.highest, 2), be(d.recorded, 2));
					break;
				case 0x400:
					data = be(minutes(3000 * 60) / 60, 4);
					break;
				case 0x405:
					data = be(42, 4);
					break;
				case 0x8001: // PWM frequency in Hz, 200 to 25000
					int hz = set ? (pd[0] & 0xFF) << 8 | (pd[1] & 0xFF) : d.pwm;
					if (hz < 200 || hz > 25000) {
						nack = 6;
					} else if (set) {
						d.pwm = hz;
						data = new byte[0];
					} else {
						data = be(d.pwm, 2);
					}
					break;
				case 0x8002:
					data = cat(String.format("SN%010d", d.uid & 0xFFFFFFFFL));
					break;
				case 0x1000:
					if (set) {
						if (v > 1) {
							nack = 6;
						} else {
							d.identify = v;
							data = new byte[0];
						}
					} else {
						data = bytes(d.identify);
					}
					break;
				default:
					nack = 0; // unknown PID
			}
		}
		byte[] out = nack >= 0 ? bytes(0, nack) : data;
		byte[] r = cat(0xCC, 1, 24 + out.length, Arrays.copyOfRange(f, 9, 15), be(d.uid, 6), f[15], nack >= 0 ? 2 : 0, 0,
			f[18], f[19], cc + 1, rpid >> 8, rpid, out.length, out);
		int sum = 0;
		for (byte b : r) {
			sum += b & 0xFF;
		}
		return cat(r, sum >> 8 & 0xFF, sum & 0xFF);
	}
}
