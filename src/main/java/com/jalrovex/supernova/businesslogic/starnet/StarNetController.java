package com.jalrovex.supernova.businesslogic.starnet;

import com.jalrovex.supernova.businesslogic.Utils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.apache.commons.lang.ArrayUtils;

/**
 * StarNet is a UDP multicast interface for retrieving information 
 * about the fixtures on an Ethernet network. The StarNet Controller provides 
 * the service of sending and receiving data to and from the network.
 */
public class StarNetController {

  /**
   * Eight bytes including the trailing NUL. Responses are matched against the first eight bytes of
   * the receive buffer.
   */
  static final String STARNET_IDENTIFIER = "StarNet\0";
  static byte[] myUid = new byte[] {(byte)0x4c, (byte)0x55, 
                                    (byte)0xee, (byte)0xee, (byte)0xee, (byte)0xee};

  private static MulticastSocket socket;
  private static InetAddress group;

  private static final String GROUP = "237.200.10.1";
  private static final int REQUEST_PORT = 56141;
  private static final int RESPONSE_PORT = 56142;

  static {
    try {
      // Binds the response port and joins the group once, when the class loads. If this throws,
      // socket and group stay null and every request returns null through the catch in
      // sendStarNetRequest.
      socket = new MulticastSocket(RESPONSE_PORT);
      group = InetAddress.getByName(GROUP);
      socket.joinGroup(group);
      // Makes receive give up after 1000 ms, so a request blocks for at most about one second.
      socket.setSoTimeout(1000);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Send StarNet request to the multicast group and block until a response 
   * is received or the socket times out. Synchronized so that only one 
   * request waits for a response at a time.
   * @param request StarNetRequest to send
   * @return StarNetResponse received response, or null on failure
   */
  public synchronized static StarNetResponse sendStarNetRequest(StarNetRequest request) {
    try {
      // A datagram longer than 16384 bytes is cut to this size by receive.
      byte[] rbuf = new byte[16384];

      DatagramPacket spacket = new DatagramPacket(request.getBuffer(), request.getBufferLength(), group, REQUEST_PORT);
      socket.send(spacket);

      DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
      // Only the first datagram received is examined. One from another sender or transaction is
      // not skipped in favour of a later one.
      socket.receive(rpacket);

      return parseStarNetResponse(rbuf, request);
    } catch (Exception e) {
      return null; // TODO: Handle exception
    }
  }

  private static StarNetResponse parseStarNetResponse(byte[] buffer, StarNetRequest request) {
    String identifier = Utils.byteArrayToString(ArrayUtils.subarray(buffer, 0, STARNET_IDENTIFIER.length()));

    if (identifier.equals(STARNET_IDENTIFIER)) {
      // Bytes 28 to 31, the transaction code, compared with the request's.
      int responseTransactionNumber = Utils.byteArrayToInt(ArrayUtils.subarray(buffer, 28, 32));
      if (responseTransactionNumber == request.getTransactionNumber()) {
        // TODO: Process the packet and return the result
      }
    }
    return null;
  }

}
