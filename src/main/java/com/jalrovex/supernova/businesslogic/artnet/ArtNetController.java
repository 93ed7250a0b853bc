/*
 * Drives Art-Net traffic over one UDP socket bound to port 0x1936. It builds the raw byte layouts
 * for poll, poll reply, address, IP programming, ToD and RDM packets, sends them and parses what
 * comes back. A background listener task polls the network, answers ArtPoll, registers nodes from
 * ArtPollReply and turns queued ToD data into RDM devices through DeviceController. Callers
 * sending RDM or IP-programming requests share the same socket, so two volatile flags hand it back
 * and forth: a caller raises requestInProgress and waits until the listener drops
 * transactionInProgress. Start the listener task before any broadcast send, because the task is
 * what sets the broadcast address.
 */
package com.jalrovex.supernova.businesslogic.artnet;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmRequest;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businessentities.artnet.ArtIpProgReplyPacket;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetPacket;
import com.jalrovex.supernova.businessentities.artnet.ArtPollPacket;
import com.jalrovex.supernova.businessentities.artnet.ArtPollReplyPacket;
import com.jalrovex.supernova.businessentities.artnet.ArtRdmResponse;
import com.jalrovex.supernova.businessentities.artnet.ArtTodDataPacket;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.businesslogic.license.LicenseManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import org.apache.commons.lang.ArrayUtils;

/**
 * Singleton; every send and receive goes through the one socket opened in the private constructor,
 * guarded by this instance's monitor.
 */
public class ArtNetController {

    /**
     * Destination for ArtPoll, ArtPollReply and ToD packets. It is assigned only when a listener
     * task is constructed, so it stays null until startListenerTask has run.
     */
    private InetAddress ArtNetBroadcastAddress;
    /**
     * Art-Net UDP port, 0x1936 = 6454, used both to bind the local socket and as the destination
     * port of every outgoing packet. It is read once when the singleton is constructed, so later
     * changes do not rebind the socket.
     */
    public static int ArtNetPort = 0x1936;
    private static ArtNetController instance = null;

    /**
     * Returns the singleton controller, creating it on first use.
     *
     * @return the ArtNetController singleton
     */
    public static synchronized ArtNetController getInstance() {
        if (instance == null) {
            instance = new ArtNetController();
        }
        return instance;
    }

    /**
     * Shared by all threads for sends and receives. If binding fails it stays null, and both
     * synchronized helpers then throw IOException.
     */
    private DatagramSocket socket;

    private ArtNetController() {
        try {
            LicenseManager.getInstance();
            socket = new DatagramSocket(ArtNetPort);
            // A timed-out receive throws SocketTimeoutException, an IOException, so the listener
            // ends that pass and sendRdmRequest counts it as a failed attempt.
            socket.setSoTimeout(1000); //set timeout for failed packet receive to 1 sec
            socket.setReceiveBufferSize(100 * 1024);
        } catch (SocketException ex) {
            Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Called to start the ArtPoll polling task
     *
     * @throws UnknownHostException
     */
    public void startListenerTask() throws UnknownHostException {

        // Each call starts another listener loop on the shared socket and reassigns the broadcast
        // address.
        TaskExecutor.execute(new ArtNetListenerTask());
    }

    /**
     * Builds an OpRdm packet for the request's host and destination port. The layout is the
     * header, a one-byte field, 8 filler bytes, the net switch, command byte 0 and the port
     * address byte, then the RDM bytes and zero padding to 303 bytes in total. If the fields
     * already exceed 303 bytes, the padding size is negative and array creation throws
     * NegativeArraySizeException.
     */
    public static byte[] buildArtRdmPacket(RdmRequest request) {

        byte[] artRdmPacket = ArtNetController.buildArtNetHeader(ArtNetPacket.OpCode.OpRdm, true);

        // arg zero (as defined for *all* art-net packets)
        artRdmPacket = ArrayUtils.add(artRdmPacket, (byte) 0x01);

        // filler
        artRdmPacket = ArrayUtils.addAll(artRdmPacket, new byte[8]);

        // net switch
        artRdmPacket = ArrayUtils.add(artRdmPacket, request.getArtNetHost().getNetSwitch());

        // command response is 0x00 for request
        artRdmPacket = ArrayUtils.add(artRdmPacket, (byte) 0);

        // a single byte for the destination device's address on the artNet node
        byte b = request.getArtNetHost().getAddress(request.getDestinationDevice().getArtNetPort());
        artRdmPacket = ArrayUtils.add(artRdmPacket, b);

        // add the rdm request
         byte[] rdmRequestBytes = request.toByteStream(false, false);
        // The RDM bytes follow directly after the address byte, and the zero padding added next
        // fills the packet to exactly 303 bytes as long as they fit.
        artRdmPacket = ArrayUtils.addAll(artRdmPacket, rdmRequestBytes);


        //add padding to end of packet
        artRdmPacket = ArrayUtils.addAll(artRdmPacket, new byte[303 - artRdmPacket.length]);

        return artRdmPacket;

    }

    /**
     * Builds an OpTodControl packet for one port: header, 9 filler bytes, net switch, the command
     * byte (0x01 when flush is set, else 0x00) and the port's single address byte.
     */
    private byte[] buildArtTodControlPacket(ArtNetDevice.ArtNetPort port, boolean flush) {

        byte[] artTodControlPacket = ArtNetController.buildArtNetHeader(ArtNetPacket.OpCode.OpTodControl, true);

        // 9 bytes filler
        artTodControlPacket = ArrayUtils.addAll(artTodControlPacket, new byte[9]);

        // net switch
        artTodControlPacket = ArrayUtils.add(artTodControlPacket, (byte) port.getNetSwitch());

        // command 1 is flush, command 0 is nothing
        artTodControlPacket = ArrayUtils.add(artTodControlPacket, flush ? (byte) 0x01 : (byte) 0x00);

        // public address is 16 bits, snova is assuming here that there a maximum of one node per port. sorry.
        // .. perhaps we should mange this in code :)
        artTodControlPacket = ArrayUtils.add(artTodControlPacket, port.getAddress());

        return artTodControlPacket;

    }

    /**
     * Builds an OpTodRequest for the full ToD of exactly one port: header, 9 filler bytes, net
     * switch, command 0, an address count of 1, then that one address byte. Nodes answer with
     * ArtTodData, which parseArtNetPacket queues for the listener.
     */
    private byte[] buildArtTodRequestPacket(ArtNetDevice.ArtNetPort port) {

        byte[] artTodRequestPacket = ArtNetController.buildArtNetHeader(ArtNetPacket.OpCode.OpTodRequest, true);

        // 9 bytes filler
        artTodRequestPacket = ArrayUtils.addAll(artTodRequestPacket, new byte[9]);

        // net switch
        artTodRequestPacket = ArrayUtils.add(artTodRequestPacket, (byte) port.getNetSwitch());

        // command 0 is full ToD send, 1 is ToD flush
        artTodRequestPacket = ArrayUtils.add(artTodRequestPacket, (byte) 0);

        // one port per packet :)
        artTodRequestPacket = ArrayUtils.add(artTodRequestPacket, (byte) 1);

        // public address is 16 bits, snova is assuming here that there a mimimum of one node per port. sorry.
        // .. perhaps we should mange this in code :)
        artTodRequestPacket = ArrayUtils.add(artTodRequestPacket, port.getAddress());

        return artTodRequestPacket;

    }

    /**
     * ArtPoll is the header followed by the flags byte and the diagnostics priority byte. The
     * listener broadcasts it at start-up and again once at least 4500 ms have passed since the
     * previous one.
     */
    private byte[] buildArtPollPacket() {
        byte[] artPollPacket = ArtNetController.buildArtNetHeader(ArtNetPacket.OpCode.OpPoll, true);
        artPollPacket = ArrayUtils.add(artPollPacket, (byte) 0x00);
        artPollPacket = ArrayUtils.add(artPollPacket, (byte) 0x10);
        return artPollPacket;
    }

    /**
     * Builds an OpAddress packet that carries the device's edited settings to the node. Port slots
     * not flagged as changed keep the 0x7F placeholder, and changed ones carry 0x80 OR'ed onto the
     * new value.
     */
    private byte[] buildArtAddressPacket(ArtNetDevice device) {
        byte[] artAddressPacket = ArtNetController.buildArtNetHeader(ArtNetPacket.OpCode.OpAddress, true);

        // net switch
        byte net = (byte) (0x80 | device.getNetSwitch() & 0x000F);
        artAddressPacket = ArrayUtils.add(artAddressPacket, net);

        // empty
        artAddressPacket = ArrayUtils.add(artAddressPacket, (byte) 0x00);

        // short name
        char[] shortName = device.getDeviceLabel().toCharArray();

        // The label is fitted to the fixed 18-char field: longer labels are cut and shorter ones
        // padded with zero chars, so "Stage" (5 chars) gets 13 zeros.
        if (shortName.length > 18) {
            shortName = ArrayUtils.subarray(shortName, 0, 18);
        } else {
            shortName = ArrayUtils.addAll(shortName, new char[18 - shortName.length]);
        }

        // The last slot is forced to zero so the field is always terminated; a 20-char label
        // therefore keeps only its first 17 chars.
        shortName[17] = 0x00;

        artAddressPacket = ArrayUtils.addAll(artAddressPacket, Utils.charArrayToByteArray(shortName));

        // long name
        char[] longName = device.getLongName().toCharArray();

        // Same fitting for the 64-char long name.
        if (longName.length > 64) {
            longName = ArrayUtils.subarray(longName, 0, 64);
        } else {
            longName = ArrayUtils.addAll(longName, new char[64 - longName.length]);
        }

        // Forcing slot 63 to zero leaves at most 63 visible chars.
        longName[63] = 0x00;

        artAddressPacket = ArrayUtils.addAll(artAddressPacket, Utils.charArrayToByteArray(longName));


        // swIn[0-3]
        byte[] swIn = {(byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F};
        // Precondition: getNumberOfPorts() is at most 4, the size of the swIn and swOut arrays.
        for (int i = 0; i < device.getNumberOfPorts(); i++) {
            if (device.hasInputSettingsChanged(i)) {
                // Example: a changed input value 0x05 is sent as 0x85.
                swIn[i] = (byte) (0x80 | device.getSwIn()[i]);
            }
        }

        artAddressPacket = ArrayUtils.addAll(artAddressPacket, swIn);

        // swOut[0-3]
        byte[] swOut = {(byte) 0x7F, (byte) 0x7F, (byte) 0x7F, (byte) 0x7F};
        for (int i = 0; i < device.getNumberOfPorts(); i++) {
            if (device.hasOutputSettingsChanged(i)) {
                swOut[i] = (byte) (0x80 | device.getSwOut()[i]);
            }
        }
        artAddressPacket = ArrayUtils.addAll(artAddressPacket, swOut);

        // SubSwitch
        byte sub = (byte) (0x80 | device.getSubSwitch() & 0x000F);
        // The sub switch uses the same 0x80 | low-nibble encoding as the net switch; for example,
        // 0x0A becomes 0x8A.
        artAddressPacket = ArrayUtils.add(artAddressPacket, sub);

        // Command
        artAddressPacket = ArrayUtils.add(artAddressPacket, (byte) 0x00);

        // Filler
        artAddressPacket = ArrayUtils.add(artAddressPacket, (byte) 0x00);

        return artAddressPacket;
    }

    /**
     * Builds an OpIpProg packet for the device, with command 0x00 when enquiry is true and 0x86
     * otherwise. The IP and netmask fields are filled in both cases, so getNewIpAddress and
     * getNewNetMask must be non-null even for an enquiry.
     */
    private byte[] buildArtIpProgPacket(ArtNetDevice device, boolean enquiry) {
        byte[] artIpProgPacket = ArtNetController.buildArtNetHeader(ArtNetPacket.OpCode.OpIpProg, true);

        // Arg 1
        artIpProgPacket = ArrayUtils.add(artIpProgPacket, (byte) 0x00);

        // Arg 2
        artIpProgPacket = ArrayUtils.add(artIpProgPacket, (byte) 0x00);

        // Command
        if (enquiry) {
            artIpProgPacket = ArrayUtils.add(artIpProgPacket, (byte) 0x00);
        } else {
            artIpProgPacket = ArrayUtils.add(artIpProgPacket, (byte) 0x86);
        }

        // Filler
        artIpProgPacket = ArrayUtils.add(artIpProgPacket, (byte) 0x00);

        // IP
        artIpProgPacket = ArrayUtils.addAll(artIpProgPacket, device.getNewIpAddress().getAddress());

        // Netmask
        artIpProgPacket = ArrayUtils.addAll(artIpProgPacket, device.getNewNetMask().getAddress());

        // Port
        artIpProgPacket = ArrayUtils.add(artIpProgPacket, (byte) 0x00);
        // The two port bytes are left zero.
        artIpProgPacket = ArrayUtils.add(artIpProgPacket, (byte) 0x00);

        // Filler
        artIpProgPacket = ArrayUtils.addAll(artIpProgPacket, new byte[8]);
        return artIpProgPacket;

    }

    /**
     * Concatenates the identifier string bytes, the opcode bytes and, when includeVersion is true,
     * the protocol version bytes. Every outgoing packet starts with this header; only ArtPollReply
     * leaves out the version, because that layout has no version field.
     */
    private static byte[] buildArtNetHeader(ArtNetPacket.OpCode opCode, boolean includeVersion) {
        byte[] header = new byte[0];
        header = ArrayUtils.addAll(header, ArtNetPacket.ArtNetHeaderIdentifier.getBytes());
        header = ArrayUtils.addAll(header, opCode.getValue());
        if (includeVersion) {
            header = ArrayUtils.addAll(header, ArtNetPacket.ArtNetVersion);
        }
        return header;
    }

    /**
     * Builds the ArtPollReply this controller broadcasts to announce itself: its own IP from
     * SuperNovaApp.ipToUse, the port, fixed identity codes, names and zeroed port fields.
     * parseArtPollReply looks for the manufacturer bytes 0x55, 0x4C written here, so when this
     * reply comes back over the broadcast it is dropped.
     */
    private byte[] buildArtPollReplyPacket() {
        // Header

        byte[] artPollPacket = ArtNetController.buildArtNetHeader(ArtNetPacket.OpCode.OpPollReply, false);

        // local Ip (4 bytes)
        artPollPacket = ArrayUtils.addAll(artPollPacket, SuperNovaApp.ipToUse.getAddress());

        // port (0x1936, little endian)
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x36, 0x19});

        // version of the firmware
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x03, 0x00});

        // net switch and sub switch
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x00, 0x00});

        // OEM code
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x09, (byte) 0xF5});

        // ubea
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x00});

        // status
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x02});

        // ESTA mfr code
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x55, 0x4c});

        // The string length counts the trailing \0, so "SuperNova\0" is 10 chars and 8 zero bytes
        // follow, filling 18 bytes. This relies on getBytes() giving one byte per char, which
        // holds for ASCII text under an ASCII-compatible default charset.
        String shortName = "SuperNova\0";
        artPollPacket = ArrayUtils.addAll(artPollPacket, shortName.getBytes());

        // 18 bytes mandated size with stuff after the string padded to zero bytes
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[18 - shortName.length()]);
        // 38 chars including the \0, so 26 zero bytes pad it to 64.
        String longName = "JalroVex SuperNova Art-Net Controller\0";

        artPollPacket = ArrayUtils.addAll(artPollPacket, longName.getBytes());

        // 64 bytes mandated size with stuff after the string padded to zero bytes
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[64 - longName.length()]);

        // node report, skipping for now (complex format)
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[64]);

        // number of ports, then port types, goodInput, goodOutput, swIn and swOut
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x00, 0x00});
        // Port types, goodInput, goodOutput, swIn and swOut take four zero bytes each, so with the
        // zero port count above the reply advertises no ports.
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[4]);
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[4]);
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[4]);
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[4]);
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[4]);

        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00}); // swVideo
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00}); // swMacro
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00}); // swRemote

        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00}); // spare
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00});
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00});

        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{0x01}); // style

        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[6]); // mac

        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[4]); // bind ip
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00}); // bind index
        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[]{(byte) 0x00}); // status2

        artPollPacket = ArrayUtils.addAll(artPollPacket, new byte[26]); // filler
        return artPollPacket;
    }

    /**
     * Set by a caller that needs the socket for a request-response exchange. While it is true, the
     * listener gives up the socket on each pass instead of receiving.
     */
    private volatile boolean requestInProgress = false;
    /**
     * True while the listener is inside a pass that may receive from the socket; request senders
     * wait for it to drop before sending.
     */
    private volatile boolean transactionInProgress = false;
    /**
     * Recorded when the listener starts, so that sendRdmRequest can skip the wait when the
     * listener itself is the caller, since the listener's own flag would not clear while it waits.
     */
    private volatile Thread listenerThread = null;
    /**
     * Cycles through 1..0xFE; only its low byte is put into requests.
     */
    private short transactionNumber = 0x01;

    public short getTransactionNumber() {
        return transactionNumber;
    }

    /**
     * Wraps before reaching 0xFF: from 0xFD the next value is 0xFE, and from 0xFE it goes back to
     * 0x01, so 0 and 0xFF are never used.
     */
    public void incrementTransactionNumber() {
        if (transactionNumber + 1 == 0xFF) {
            transactionNumber = 0x01;
        } else {
            transactionNumber++;
        }
    }

    /**
     * A single attempt with no retry.
     */
    public RdmResponse sendRdmRequest(RdmRequest request) {
        return sendRdmRequest(request, 1);
    }

    /**
     * Sends the request and waits up to about 2 s for an ArtRdm response whose source UID equals
     * the request's destination UID and whose transaction number matches. Each attempt that ends
     * without a match or throws calls this method again with one retry fewer, and at zero it
     * returns null. For example, retries = 3 allows three sends.
     */
    public RdmResponse sendRdmRequest(RdmRequest request, int retries) {

        if (retries == 0) {
            return null;
        }

        try {

            boolean hasResponse = false;
            // Raised before waiting so the listener stops starting new receive passes; the finally
            // block clears it.
            requestInProgress = true;
            // The listener sends requests itself while it handles ToD data, and must not wait for
            // its own pass.
            while (transactionInProgress && Thread.currentThread() != listenerThread) {
                Thread.sleep(10);
            }
            // Tells the host node object that a request is busy; the finally block reports it
            // cleared.
            request.getArtNetHost().requestInProgress(requestInProgress);
            // set the tn, we should probably iterate the value for the controller class

            request.setTransactionNumber((short) (getTransactionNumber() & 0xFF));

            byte[] artRdmMessage = ArtNetController.buildArtRdmPacket(request);

            DatagramPacket artNetPacket = new DatagramPacket(artRdmMessage, artRdmMessage.length, request.getArtNetHost().getIpAddress(), ArtNetPort);
            synchronizedSend(artNetPacket);

            long sendTime = System.currentTimeMillis();

            // The deadline is 2000 ms from the send. However, each receive blocks up to the 1 s
            // socket timeout, and a timeout throws into the catch below, ending this attempt
            // early.
            while (sendTime + 2000 > System.currentTimeMillis()) {
                byte[] rbuf = new byte[512];
                DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
                synchronizedReceive(rpacket);
                // The whole 512-byte buffer is parsed, not only rpacket.getLength() bytes, and
                // packets that parse to null are skipped.
                ArtNetPacket packet = ArtNetPacket.parseBytes(rbuf);
                if (packet == null) {
                    continue;
                }
                packet.setIpAddress(rpacket.getAddress());

                if (packet instanceof ArtRdmResponse) {
                    short[] responseSource = ((ArtRdmResponse) packet).getRdmResponse().getSourceUid();
                    short[] requestDestination = request.getDestinationUid();

                    short responseTransaction = ((ArtRdmResponse) packet).getRdmResponse().getTransactionNumber();
                    short requestTransaction = request.getTransactionNumber();

                    // Example: a response from the destination UID carrying an older transaction
                    // number goes to updateDevice instead of being returned.
                    if (Arrays.equals(responseSource, requestDestination) && responseTransaction == requestTransaction) {

                        return ((ArtRdmResponse) packet).getRdmResponse();
                    } else {
                        // Responses that are not the awaited one, such as late answers to earlier
                        // requests, still update the matching device's state.
                        DeviceController.getInstance().updateDevice(((ArtRdmResponse) packet).getRdmResponse());

                    }

                } else {
                    // Other traffic is handled as in the listener, so poll replies and ToD data
                    // are not lost while a request holds the socket. The ArtPollReply that
                    // parseArtNetPacket returns for an incoming ArtPoll is not sent from here.
                    parseArtNetPacket(packet);
                }

                Thread.sleep(10);

            }

            //retry
            retries--;
            return sendRdmRequest(request, retries);

        } catch (Exception ex) {
            //retry...
            retries--;
            return sendRdmRequest(request, retries);
        } finally {
            // Retries recurse before this runs and the increment happens here as the recursion
            // unwinds, so every retry of one request reuses the same transaction number. The
            // counter then advances once per attempt.
            incrementTransactionNumber();
            requestInProgress = false;
            request.getArtNetHost().requestInProgress(requestInProgress);
        }

    }

    /**
     * Sends the ArtAddress straight to the device's IP without waiting for an answer; send
     * failures are only logged.
     */
    public void sendArtAddressPacket(ArtNetDevice device) {

        try {
            byte[] artAddressPacket = buildArtAddressPacket(device);
            DatagramPacket spacket = new DatagramPacket(artAddressPacket, artAddressPacket.length, device.getIpAddress(), ArtNetPort);
            synchronizedSend(spacket);
        } catch (IOException ex) {
            Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Broadcasts, so it depends on the listener task having set ArtNetBroadcastAddress; answers
     * arrive as ArtTodData and are queued by parseArtNetPacket.
     */
    public void sendArtTodRequestPacket(ArtNetDevice.ArtNetPort port) {

        try {
            byte[] artTodRequest = buildArtTodRequestPacket(port);
            DatagramPacket spacket = new DatagramPacket(artTodRequest, artTodRequest.length, ArtNetBroadcastAddress, ArtNetPort);
            synchronizedSend(spacket);
        } catch (IOException ex) {
            Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Broadcast like the ToD request, so it has the same dependency on the listener task.
     */
    public void sendArtTodControlPacket(ArtNetDevice.ArtNetPort port, boolean flush) {

        try {
            byte[] artTodRequest = buildArtTodControlPacket(port, flush);
            DatagramPacket spacket = new DatagramPacket(artTodRequest, artTodRequest.length, ArtNetBroadcastAddress, ArtNetPort);
            synchronizedSend(spacket);
        } catch (IOException ex) {
            Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Like sendRdmRequest, this raises requestInProgress and waits for the listener to give up the
     * socket, checking every 100 ms. It then reads up to 10 packets, each receive bounded by the 1
     * s timeout, and returns null if none is an ArtIpProgReply. Any other packets read here are
     * dropped rather than dispatched.
     */
    public ArtIpProgReplyPacket sendIpProgPacket(ArtNetDevice device, boolean enquiry) {
        requestInProgress = true;
        while (transactionInProgress) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        byte[] artIpProgPacket = buildArtIpProgPacket(device, enquiry);
        DatagramPacket spacket = new DatagramPacket(artIpProgPacket, artIpProgPacket.length, device.getIpAddress(), ArtNetPort);
        try {
            synchronizedSend(spacket);
        } catch (IOException ex) {
            Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
        }

        byte[] rbuf = new byte[512];
        DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
        for (int i = 0; i < 10; i++) {
            try {
                synchronizedReceive(rpacket);
            } catch (IOException ex) {
                Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
                continue;
            }

            ArtNetPacket packet = ArtNetPacket.parseBytes(rbuf);

            if (packet != null && packet instanceof ArtIpProgReplyPacket) {
                requestInProgress = false;
                return (ArtIpProgReplyPacket) packet;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.getLogger(ArtNetController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Cleared on the give-up path as well, otherwise the listener would keep yielding every
        // pass.
        requestInProgress = false;
        return null;
    }

    /**
     * Turns an ArtPollReply into an ArtNetDevice and registers it only if its style is StNode;
     * other styles are ignored. When addArtNetDevice returns false, the stored device with the
     * same IP address is refreshed in place from the packet, including its last-seen time and node
     * report.
     */
    private void parseArtPollReply(ArtNetPacket packet) {

        // discard replies carrying our own ESTA manufacturer code
        if (((ArtPollReplyPacket) packet).getManufacturerId()[0] == 0x55 && ((ArtPollReplyPacket) packet).getManufacturerId()[1] == 0x4C) {
            return;
        }

        ArtNetDevice device = new ArtNetDevice();
        device.initialize((ArtPollReplyPacket) packet);

        if (device.getStyleCode().equals(ArtNetDevice.StyleCode.StNode)) {
            // add the device to the list and return true if the device did not already exist
            if (!DeviceController.getInstance().addArtNetDevice(device)) {
                ArtNetDevice seenDevice = DeviceController.getInstance().getArtNetDeviceByIpAddress(device.getIpAddress());
                if (seenDevice != null) {
                    // refresh the known device and its last report messages
                    seenDevice.reInitialize((ArtPollReplyPacket) packet);
                    seenDevice.reBuildPortSettings();
                    seenDevice.setLastSeen(System.currentTimeMillis());
                    seenDevice.setLastNodeReportCode(((ArtPollReplyPacket) packet).getNodeReportCode());
                    seenDevice.setLastNodeReportText(((ArtPollReplyPacket) packet).getNodeReportText());
                }
            }
        }
    }
    /**
     * Filled by parseArtNetPacket on whichever thread received the ArtTodData and drained only by
     * the listener loop. LinkedBlockingQueue is a concurrent queue, so both threads can add and
     * poll.
     */
    private LinkedBlockingQueue<ArtTodDataPacket> todsToProcess = new LinkedBlockingQueue<>();

    /**
     * Dispatches one received packet by type. ToD data is queued, an ArtPollReply updates the
     * device list, and an ArtPoll yields a broadcast ArtPollReply that is returned for the caller
     * to send. Every other case returns null.
     */
    private DatagramPacket parseArtNetPacket(ArtNetPacket packet) {

        if (packet instanceof ArtTodDataPacket) {
            todsToProcess.add((ArtTodDataPacket) packet);
            int i = 0;
        } else if (packet instanceof ArtPollPacket) {
            byte[] artPollReplyPacket = buildArtPollReplyPacket();
            DatagramPacket spacket = new DatagramPacket(artPollReplyPacket, artPollReplyPacket.length, ArtNetBroadcastAddress, ArtNetPort);
            return spacket;

        } else if (packet instanceof ArtPollReplyPacket) {
            parseArtPollReply(packet);
        }

        return null;

    }

    /**
     * Both helpers lock this controller, so while a receive blocks for up to the 1 s timeout,
     * sends from other threads wait until it returns.
     */
    private synchronized void synchronizedSend(DatagramPacket packetToSend) throws IOException {
        if (socket == null) {
            throw new IOException("Art-Net socket is not open");
        }
        socket.send(packetToSend);
    }

    private synchronized void synchronizedReceive(DatagramPacket packetToReceive) throws IOException {
        if (socket == null) {
            throw new IOException("Art-Net socket is not open");
        }
        socket.receive(packetToReceive);
    }

    /**
     * Runs the discovery and dispatch loop on a SwingWorker background thread; the loop has no
     * exit, so it never returns normally.
     */
    private class ArtNetListenerTask extends SwingWorker<Object, Void> {

        public ArtNetListenerTask() throws UnknownHostException {
            // Writes the outer controller's broadcast address, which every later broadcast send
            // uses.
            ArtNetBroadcastAddress = SuperNovaApp.broadcastToUse;

        }

        @Override
        protected Object doInBackground() throws Exception {
            listenerThread = Thread.currentThread();

            // Announces this controller first, then broadcasts an ArtPoll so nodes reply with
            // ArtPollReply.
            byte[] artPollReplyPacket = buildArtPollReplyPacket();
            DatagramPacket spacket = new DatagramPacket(artPollReplyPacket, artPollReplyPacket.length, ArtNetBroadcastAddress, ArtNetPort);
            synchronizedSend(spacket);

            byte[] artPollPacket = buildArtPollPacket();

            spacket = new DatagramPacket(artPollPacket, artPollPacket.length, ArtNetBroadcastAddress, ArtNetPort);
            synchronizedSend(spacket);
            long lastArtPollPacketSent = System.currentTimeMillis();

            while (true) {
                // Each pass claims the socket. If a request is waiting, the flag is dropped at
                // once and the pass only sleeps 10 ms, giving the requester its window.
                transactionInProgress = true;
                if (requestInProgress == false) {
                    try {
                        // All ToD packets queued since the last pass are handled before the next
                        // receive.
                        while (!todsToProcess.isEmpty()) {
                            ArtTodDataPacket tod = todsToProcess.poll();
                            ArrayList<ArtTodDataPacket> tempTodPackets = new ArrayList<>();
                            byte netSwitch = tod.getNetSwitch();
                            byte address = tod.getAddress();
                            int packetDevices = tod.getUidCount() & 0xFF;
                            byte[] deviceUids = tod.getTod();
                            // The packet's port number is one-based and devices are stored with a
                            // zero-based port, so port 1 becomes 0.
                            byte port = (byte) (tod.getPort() - 1);

                            // A count of exactly 200 puts the packet into tempTodPackets, so the
                            // isEmpty check below fails and its UIDs are not registered, though
                            // polling is still paused and resumed. The list is new for each
                            // packet, so nothing carries over to the next one.
                            if (packetDevices == 200) {
                                // uid chunk, not handling these for now, implies an ArtTodData packet of more than 200 devices
                                tempTodPackets.add(tod);
                            }

                            if (packetDevices > 0) {
                                // tod size larger than 0, so we process it

                                // pause all polls in the network while we process the TOD data
                                DeviceController.getInstance().pausePolling();

                                // Each UID takes 6 bytes of the ToD, so 18 bytes give three
                                // devices at offsets 0, 6 and 12; the ToD length is expected to be
                                // a multiple of 6.
                                if (tempTodPackets.isEmpty()) {
                                    //there are no multi-packet responses pending !

                                    for (int i = 0; i < deviceUids.length; i = i + 6) {
                                        byte[] deviceUid = new byte[6];

                                        for (int j = 0; j < deviceUid.length; j++) {
                                            deviceUid[j] = deviceUids[i + j];
                                        }
                                        RdmDevice device = new RdmDevice(Utils.byteArrayToShortArray(deviceUid));
                                        // When addRdmDevice returns true, the device is marked as
                                        // on Art-Net and initialized here; initializeAll below
                                        // then initializes every device again.
                                        if (DeviceController.getInstance().addRdmDevice(tod.getIpAddress(), netSwitch, address, port, device)) {
                                            // this may not be true in all situations
                                            device.isOnArtNet(true);
                                            device.initialize();
                                        }
                                    }

                                    // all UIDs discovered, propagate to interested listeners
                                    //UIDs may have changed for some devices and they are not sorted, so we must initialize them 
                                    //again to get the correct mappings between UID and SN number. After that, everything works as expected
                                    DeviceController.getInstance().initializeAll();
                                    DeviceController.getInstance().propagateArtNetDevices();

                                }
                                // resume the polling task 
                                DeviceController.getInstance().resumePolling();
                            }

                            // Handles at most one ToD packet per 100 ms.
                            Thread.sleep(100);

                        }

                        // ArtPoll is repeated once at least 4500 ms have passed since the last
                        // one. The check runs once per pass, so the actual interval also depends
                        // on receive timeouts and ToD handling.
                        if (lastArtPollPacketSent + 4500 <= System.currentTimeMillis()) {
                            artPollPacket = buildArtPollPacket();
                            spacket = new DatagramPacket(artPollPacket, artPollPacket.length, ArtNetBroadcastAddress, ArtNetPort);
                            synchronizedSend(spacket);
                            lastArtPollPacketSent = System.currentTimeMillis();
                        }


                        byte[] rbuf = new byte[512];

                        DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);

                        // Blocks for up to the 1 s socket timeout; a timeout throws into the empty
                        // catch and ends the pass.
                        synchronizedReceive(rpacket);

                        ArtNetPacket packet = ArtNetPacket.parseBytes(rbuf);
                        packet.setIpAddress(rpacket.getAddress());

                        // Only an incoming ArtPoll produces a packet to send here, the broadcast
                        // ArtPollReply.
                        DatagramPacket packetToSend = parseArtNetPacket(packet);

                        if (packetToSend != null) {
                            synchronizedSend(packetToSend);
                        }

                    } catch (Exception ex) {
                    }
                    // Released after every pass, including failed ones, so a waiting request can
                    // proceed during the 100 ms sleep.
                    transactionInProgress = false;
                    Thread.sleep(100);
                }else{
                transactionInProgress = false;
                Thread.sleep(10);

                }
            }



        }
    }
}
