/*
 * Sends framed requests to transmitters over UDP and waits for the matching reply, either unicast
 * to the host's IP on REMOTE_PORT or through a multicast group with a 16-byte addressing header.
 * Every frame starts with the magic byte 42, a one-byte transaction number from
 * getTransactionNumber, the universe, a type or command byte and a two-byte payload length, and
 * replies are matched on the magic byte and usually on that transaction number. Resends are done
 * by the send methods calling themselves recursively, counted in two static counters that all
 * instances share and that are reset on success or when giving up. The constructor opens both
 * sockets and close releases them, while RDM requests for devices on Art-Net are handed to
 * ArtNetController instead.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.NovaNetMessage;
import com.jalrovex.supernova.businessentities.RDMMessage;
import com.jalrovex.supernova.businessentities.RadioDiscoveryMessage;
import com.jalrovex.supernova.businessentities.RdmRequest;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.businesslogic.artnet.ArtNetController;
import com.jalrovex.supernova.error.exception.DeviceTimeOutException;
import com.jalrovex.supernova.error.exception.MessageTimeOutException;
import com.jalrovex.supernova.error.exception.RadioTimeOutException;
import com.jalrovex.supernova.logging.LogLevel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class DatagramTransport extends AbstractTransport {

	public static int getLOCAL_PORT() {
		return LOCAL_PORT;
	}

	public static int getREMOTE_PORT() {
		return REMOTE_PORT;
	}

	/**
	 * Either socket stays null if the constructor failed to open it; fancySend and fancyReceive
	 * then throw IOException instead of using it.
	 */
	private DatagramSocket socket = null;
	private MulticastSocket multicastSocket = null;
	private static int LOCAL_MULTICAST_PORT = 60000;
	private static int REMOTE_MULTICAST_PORT = 60001;
	private String multicastGroup = "237.200.1.1";

	private static int LOCAL_PORT = 50000;
	private static int REMOTE_PORT = 50001;
	
	/**
	 * Receive timeout in milliseconds on both sockets; a wait longer than this throws
	 * SocketTimeoutException, which drives the timeout retry paths below.
	 */
	public static final int TIMEOUT = 1000;
	public static final int MAGIC_NUMBER = 42;
	/**
	 * Upper bound for each retry counter, so one call can recurse into itself up to this many
	 * times per counter before giving up.
	 */
	public static final int RETRIES = 20;

	private String host;

	/**
	 * retries counts resends after a NACK reply (type byte 2), or after any failure in
	 * sendNovaNetRdmRequest; i_retries counts resends after a receive timeout. Being static, they
	 * are shared by every instance.
	 */
	private static short retries = 0;
	private static short i_retries = 0;

	public final int PAYLOAD_OFFSET = 2;
	private static final int COMMAND_SLOT_POSITION = 2;
	
	/**
	 * Passed as the start offset 0 to Utils.littleEndianTwoByteArrayToInt when decoding the two
	 * length bytes of a reply.
	 */
	private static final int DATA_TO_RADIO = 0;

	/**
	 * Each socket is opened in its own try block, so a failure on one is logged and leaves only
	 * that field null while the object is still built.
	 */
	public DatagramTransport() {
		try {

			// Binding to SuperNovaApp.ipToUse restricts unicast traffic to that local interface.
			socket = new DatagramSocket(LOCAL_PORT, SuperNovaApp.ipToUse);

			socket.setSoTimeout(DatagramTransport.TIMEOUT);
		} catch (Exception ex) {
			System.out.println(LOCAL_PORT + ": " + ex.getMessage());
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}

		try {
			multicastSocket = new MulticastSocket(LOCAL_MULTICAST_PORT);
			// ensure that the multicast socket is listening to the correct
			// interface
			multicastSocket.setInterface(SuperNovaApp.ipToUse);

			multicastSocket.setSoTimeout(DatagramTransport.TIMEOUT);
			// Joining the group is what lets replies sent to the multicast address reach this
			// socket.
			multicastSocket.joinGroup(InetAddress.getByName(multicastGroup));


		} catch (Exception ex) {
			System.out
					.println(LOCAL_MULTICAST_PORT + ": " + ex.getMessage());
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}

	}

	@Override
	public void close() {
		// The null checks are needed because the constructor may have left either socket unopened.
		if (socket != null) {
			socket.close();
		}
		if (multicastSocket != null) {
			multicastSocket.close();
		}
	}

	/**
	 * Binary Devices: This method sends RDM requests and returns responses.
	 * 
	 * @throws MessageTimeOutException
	 * @throws DeviceTimeOutException
	 */
	@Override
	public synchronized RdmResponse sendRdmRequest(RdmRequest request)
			throws DeviceTimeOutException, MessageTimeOutException {
		SuperNovaApp.debug("Sending RDM "
				+ request.getCommandClass().toString()
				+ ":"
				+ RdmParameters.RdmParameter.getRDMParameter(ArrayUtils
						.toObject(request.getParameterIdArray())) + " to "
				+ Utils.shortArrayToHexString(request.getDestinationUid()));
		
		// Devices flagged as on Art-Net go to ArtNetController; everything else, including
		// requests with no destination device, goes over this transport.
		if(request.getDestinationDevice()!=null && request.getDestinationDevice().isOnArtNet()) {
			//send RDM message over IP
			return sendArtNetRdmRequest(request);
		}
		else {
			//This will also be used for any other devices that are not paired to a certain type of transmitter/transceiver
			return sendNovaNetRdmRequest(request);
		}

	}
	
	public synchronized RdmResponse sendNovaNetRdmRequest(
			RdmRequest request)
			throws DeviceTimeOutException, MessageTimeOutException {

		// The transaction number is truncated to one byte, so it wraps modulo 256; the same byte
		// is written into the RDM request and into the frame header so the reply can be matched
		// against it.
		byte transactionNumber = (byte) getTransactionNumber();
		// set the transaction number in the request
		request.setTransactionNumber((short) transactionNumber);

		// convert it to a byte array
		byte[] rdmRequestStream = request.toByteStream();
		int length = rdmRequestStream.length;
		// Header layout: magic, transaction, universe, 0 for a request, then the RDM stream length
		// low byte first. Example: a 300-byte stream gives sbuf[4] = 0x2C and sbuf[5] = 0x01.
		byte[] sbuf = new byte[6];

		sbuf[0] = MAGIC_NUMBER;
		sbuf[1] = transactionNumber;
		sbuf[2] = (byte) request
				.getUniverse();
		sbuf[3] = 0; 
		sbuf[4] = (byte) length;
		sbuf[5] = (byte) (length >> 8);

		// add the request
		sbuf = ArrayUtils.addAll(sbuf, rdmRequestStream);

		try {
			
			if (request.getHost().getMulticastSupported()){
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(multicastGroup), REMOTE_MULTICAST_PORT);
	
				fancySend(spacket, request.getHost().getMacAddress());
			
			} else {
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(request.getHost()
								.getIp()), getREMOTE_PORT());
	
				fancySend(spacket);
			}
		} catch (Exception ex) {
			// A failure while sending gives no retry here: the counter is cleared and the caller
			// gets null.
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			retries = 0;
			return null;
		}

		// receive the nack or ack for the request
		byte[] rbuf = new byte[512];
		// The same packet and buffer are reused for every read in the loop, so each receive
		// overwrites the previous contents.
		DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
		boolean receivedResponse = false;
		while (!receivedResponse) {
			try {

				// Each read blocks for up to TIMEOUT ms; a timeout or any other failure goes to
				// the generic catch below, which resends.
				fancyReceive(rpacket, request.getHost());

				// discard incorrect packets
				if (rbuf[0] != MAGIC_NUMBER
						|| rbuf[1] != transactionNumber) {
					continue;
				}

				// if the it is a data response
				if (rbuf[3] == 1) {

					// increase the total transaction number count
					incrementTransactionNumber();

					// calculate the length of the payload
					int receivedLength = (((short) rbuf[5] & 0xff) << 8 | (short) rbuf[4] & 0xff) & 0xffff;

					// take the type byte and check whether it is a rdm
					// response or not. A rdm response has the type 0x72 "r"
					if (rbuf[6] == 0x72) {
						retries = 0;
						receivedResponse = true;
						// cut off the header and the type byte, what is left
						// is the rdm response
						rbuf = ArrayUtils.subarray(rbuf,
								7, receivedLength
										+ 6);

						// decode response for binary devices and encapsulate it
						// in a RdmResponse
						return new RdmResponse(rbuf);

					} else if (rbuf[6] == 0x74) {
						retries = 0;
						throw new DeviceTimeOutException(
								"Device timed out");
					} else if (rbuf[6] == 0x65) {
						retries = 0;
						return null;
					} 
				}
				// if there is no ack, try to resend
				else if (rbuf[3] == 2) {
					// On a NACK, a fresh transaction number is taken and the whole request is
					// resent through sendRdmRequest, so the Art-Net routing check runs again on
					// every attempt.
					if (retries < RETRIES) {
						// increment the number of retries until it is maximum
						// allowed
						retries++;
						incrementTransactionNumber();
						return sendRdmRequest(request);
					} else {
						retries = 0;
						incrementTransactionNumber();
						throw new MessageTimeOutException(
								"Response timed out.");
					}
				}
			} catch (DeviceTimeOutException | MessageTimeOutException e) {
				// Rethrown explicitly because the catch of Exception below would otherwise treat
				// these outcomes as a lost reply and resend.
				throw e;
			} catch (Exception e) {
				// if we don't get a response try again
				if (retries < RETRIES) {
					retries++;
					return sendRdmRequest(request);
				} else {
					retries = 0;
					incrementTransactionNumber();
					throw new MessageTimeOutException(
							"Response timed out.");
				}
			}
		}
		retries = 0;
		return null;
	}
	

	/**
	 * Builds an eight-byte header followed by the message bytes: byte 6 holds a packet count and
	 * byte 7 holds 'R', and the length field covers those two bytes plus the message.
	 */
	@Override
	public synchronized byte[] send(RDMMessage message)
			throws RadioTimeOutException, MessageTimeOutException {
		try {
			byte[] messageStream = message.getByteStream();
			int len = (messageStream.length + 2);
			byte[] length = Utils.intToByteArray(len);
			byte[] sbuf = new byte[len + 6];

			sbuf[0] = MAGIC_NUMBER;
			sbuf[1] = (byte) getTransactionNumber();
			sbuf[2] = (byte) message
					.getUniverse();
			sbuf[3] = 0;
			// Bytes 4 and 5 take elements 1 and 0 of Utils.intToByteArray in that order.
			sbuf[4] = length[1];
			sbuf[5] = length[0];
			// Packet count is ceil((n + 1) / 21), bumped to the next odd number when even.
			// Example: n = 40 gives ceil(1.95) = 2, which becomes 3; n = 10 gives 1, which stays
			// 1.
			double packets = ((((double) messageStream.length) + 1.0) / 21.0);
			short shortPackets = (short) Math.ceil(packets);
			if (Math.ceil(packets) % 2.0 == 0.0) {
				shortPackets += 1;
			}
			sbuf[6] = (byte) shortPackets;
			sbuf[7] = 0x52; // 'R'

			for (int i = 0; i < messageStream.length; i++) {
				sbuf[i + 8] = messageStream[i];
			}

			if (message.getHost().getMulticastSupported()) {
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(multicastGroup), REMOTE_MULTICAST_PORT);

				fancySend(spacket, message.getHost().getMacAddress());
			} else {
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length,
						InetAddress.getByName(message.getHost().getIp()),
						getREMOTE_PORT());

				fancySend(spacket);
			}

			byte[] rbuf = new byte[512];
			DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
			try {
				boolean flag = false;
				while (flag == false) {
					fancyReceive(rpacket, message.getHost());

					// getTransactionNumber is read again for every packet, so the match uses the
					// number current at that moment.
					if ((rbuf[0] == MAGIC_NUMBER)
							&& (rbuf[1] == (byte) getTransactionNumber())) {
						flag = true;
						if (rbuf[3] == 1) {
							retries = 0;
							i_retries = 0;
							incrementTransactionNumber();
							byte[] lengthArray = { rbuf[4], rbuf[5] };
							int lengths = Utils
									.littleEndianTwoByteArrayToInt(lengthArray,
											DATA_TO_RADIO);
							// Unlike the other methods, the returned slice starts at byte 4, so it
							// includes the two length bytes. Example: a length of 10 returns 12
							// bytes, the first two being the length.
							return ArrayUtils.subarray(rbuf, 4, lengths + 6);
						}
						if (rbuf[3] == 2) {
							if (retries < RETRIES) {
								retries++;
								incrementTransactionNumber();
								return send(message);
							} else {
								incrementTransactionNumber();
								retries = 0;
								i_retries = 0;
								throw new MessageTimeOutException(
										"Response timed out.");
							}
						} else {
							// Any type byte other than 1 or 2 is skipped and the loop keeps
							// reading for the same transaction.
							flag = false;
							continue;
						}
					} else {
						flag = false;
					}
				}
			} catch (SocketTimeoutException e) {
				// Reached by a real receive timeout, and also when fancyReceive rejects a
				// multicast reply from another MAC address. Resends here keep the same transaction
				// number.
				if (i_retries < RETRIES) {
					i_retries++;
					return send(message);
				} else {
					incrementTransactionNumber();
					retries = 0;
					i_retries = 0;
					throw new MessageTimeOutException("Response timed out.");
				}
			}
		} catch (IOException ex) {
			// A send or resolve failure is only logged and the method returns null without
			// resetting the counters.
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}
		return null;
	}

	@Override
	public int getPayloadOffset() {
		return PAYLOAD_OFFSET;
	}

	@Override
	public int getCommandSlotPosition() {
		return COMMAND_SLOT_POSITION;
	}

	public String getHost() {
		return host;
	}

	@Override
	public byte[] sendRadioDiscoveryMessage(RadioDiscoveryMessage message) {
		return null;

	}

	@Override
	public synchronized byte[] sendNovaNetMessage(NovaNetMessage message) {
		byte rbuf[] = null;

		try {
			byte[] messageStream = message.toByteStream();
			int len = (messageStream.length);
			byte[] length = Utils.intToByteArray(len);
			byte[] sbuf = new byte[6];

			sbuf[0] = MAGIC_NUMBER;
			sbuf[1] = (byte) getTransactionNumber();
			sbuf[2] = (byte) message
					.getUniverse();
			sbuf[3] = message.getCommand();
			sbuf[4] = length[1];
			sbuf[5] = length[0];

			sbuf = ArrayUtils.addAll(sbuf, messageStream);
			
			if (message.getHost().getMulticastSupported()){
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(multicastGroup), REMOTE_MULTICAST_PORT);
				fancySend(spacket, message.getHost().getMacAddress());
			} else {
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length,
						InetAddress.getByName(message.getHost().getIp()),
						getREMOTE_PORT());
				fancySend(spacket);
			}

			rbuf = new byte[512];
			DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
			try {
				boolean flag = false;
				while (!flag) {
					fancyReceive(rpacket, message.getHost());

					if (rbuf[0] == MAGIC_NUMBER) {
						if (rbuf[3] == 2) {
							flag = false;
							continue;
						} else {
							if (rbuf[1] == (byte) getTransactionNumber()) {
								incrementTransactionNumber();
								retries = 0;
								i_retries = 0;
								byte[] lengthArray = {
										rbuf[4],
										rbuf[5] };
								int lengths = Utils.littleEndianTwoByteArrayToInt(
										lengthArray, DATA_TO_RADIO);
								// Returns only the payload: bytes 6 up to 6 + length, dropping the
								// whole header.
								rbuf = ArrayUtils
										.subarray(
												rbuf,
												6,
												lengths
														+ 6);
								flag = true;
								return rbuf;
							} else {
								flag = false;
							}
						}
					} else {
						flag = false;
					}
				}

			} catch (SocketTimeoutException e) {
				if (i_retries < RETRIES) {
					i_retries++;
					return sendNovaNetMessage(message);
				} else {
					incrementTransactionNumber();
					retries = 0;
					i_retries = 0;
					DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
					return new byte[0];
				}

			}
		} catch (Exception ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			return new byte[0];
		}
		return new byte[0];
	}

	@Override
	public synchronized byte[] sendMessage(ISendable message) {
		byte rbuf[] = null;

		try {
			byte[] messageStream = message.toByteStream();
			int len = (messageStream.length + 1);
			byte[] length = Utils.intToByteArray(len);
			byte[] sbuf = new byte[7];

			sbuf[0] = MAGIC_NUMBER;
			sbuf[1] = (byte) getTransactionNumber();
			sbuf[2] = (byte) message
					.getUniverse();
			sbuf[3] = 0;
			sbuf[4] = length[1];
			sbuf[5] = length[0];
			double packets = ((((double) messageStream.length) + 1.0) / 21.0);
			short shortPackets = (short) Math.ceil(packets);
			if (Math.ceil(packets) % 2.0 == 0.0) {
				shortPackets += 1;
			}
			sbuf[6] = (byte) shortPackets;

			sbuf = ArrayUtils.addAll(sbuf, messageStream);
			
			if (message.getHost().getMulticastSupported()){
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(multicastGroup), REMOTE_MULTICAST_PORT);

				fancySend(spacket, message.getHost().getMacAddress());
			} else {
			
				DatagramPacket spacket = new DatagramPacket(sbuf,
							sbuf.length, InetAddress.getByName(message
									.getHost().getIp()), getREMOTE_PORT());
	
				fancySend(spacket);
			}

			rbuf = new byte[512];
			DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);

			boolean flag = false;
			while (!flag) {
				fancyReceive(rpacket, message.getHost());

				if (rbuf[0] == MAGIC_NUMBER) {
					if (rbuf[3] == 2) {
						if (retries < RETRIES) {
							retries++;
							incrementTransactionNumber();
							return sendMessage(message);
						} else {
							incrementTransactionNumber();
							retries = 0;
							i_retries = 0;
							return null;
						}
					} else {
						if (rbuf[1] == (byte) getTransactionNumber()) {
							incrementTransactionNumber();
							byte[] lengthArray = {
									rbuf[4],
									rbuf[5] };
							int lengths = Utils.littleEndianTwoByteArrayToInt(
									lengthArray, DATA_TO_RADIO);
							rbuf = ArrayUtils
									.subarray(
											rbuf,
											6,
											lengths
													+ 6);
							flag = true;
						} else {
							flag = false;
						}
					}
				} else {
					flag = false;
				}
			}

		} catch (SocketTimeoutException ex) {
			if (i_retries < RETRIES) {
				i_retries++;
				return sendMessage(message);
			} else {
				incrementTransactionNumber();
				DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
				retries = 0;
				i_retries = 0;
				return null;
			}
		} catch (IOException ex2) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex2, LogLevel.Debug);
		}

		retries = 0;
		i_retries = 0;
		return rbuf;
	}
	
	@Override
	public synchronized byte[] sendMessageNoRetries(ISendable message) {
		byte rbuf[] = null;

		try {
			byte[] messageStream = message.toByteStream();
			int len = (messageStream.length + 1);
			byte[] length = Utils.intToByteArray(len);
			byte[] sbuf = new byte[7];

			sbuf[0] = MAGIC_NUMBER;
			sbuf[1] = (byte) getTransactionNumber();
			sbuf[2] = (byte) message
					.getUniverse();
			sbuf[3] = 0;
			sbuf[4] = length[1];
			sbuf[5] = length[0];
			double packets = ((((double) messageStream.length) + 1.0) / 21.0);
			short shortPackets = (short) Math.ceil(packets);
			if (Math.ceil(packets) % 2.0 == 0.0) {
				shortPackets += 1;
			}
			sbuf[6] = (byte) shortPackets;

			sbuf = ArrayUtils.addAll(sbuf, messageStream);
			
			if (message.getHost().getMulticastSupported()){
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(multicastGroup), REMOTE_MULTICAST_PORT);

				fancySend(spacket, message.getHost().getMacAddress());
			} else {
				
				DatagramPacket spacket = new DatagramPacket(sbuf,
							sbuf.length, InetAddress.getByName(message
									.getHost().getIp()), getREMOTE_PORT());
	
				fancySend(spacket);
			}

			rbuf = new byte[512];
			DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);

			boolean flag = false;
			while (!flag) {
				fancyReceive(rpacket, message.getHost());

				if (rbuf[0] == MAGIC_NUMBER) {
					if (rbuf[3] == 2) {
						incrementTransactionNumber();
						return null;
						
					} else {
						if (rbuf[1] == (byte) getTransactionNumber()) {
							incrementTransactionNumber();
							byte[] lengthArray = {
									rbuf[4],
									rbuf[5] };
							int lengths = Utils.littleEndianTwoByteArrayToInt(
									lengthArray, DATA_TO_RADIO);
							rbuf = ArrayUtils
									.subarray(
											rbuf,
											6,
											lengths
													+ 6);
							flag = true;
							return rbuf;
						} else {
							flag = false;
						}
					}
				} else {
					flag = false;
				}
			}

		} catch (SocketTimeoutException ex) {
			incrementTransactionNumber();
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			return null;
		} catch (IOException ex2) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex2, LogLevel.Debug);
		}

		return null;
	}
	
	@Override
	public synchronized void sendRdmRequestWithNoReturn(RdmRequest request) {

		byte transactionNumber = (byte) getTransactionNumber();
		// set the transaction number in the request
		request.setTransactionNumber((short) transactionNumber);

		// convert it to a byte array
		byte[] rdmRequestStream = request.toByteStream();
		int length = rdmRequestStream.length;
		byte[] sbuf = new byte[6];

		sbuf[0] = MAGIC_NUMBER;
		sbuf[1] = transactionNumber;
		sbuf[2] = (byte) request
				.getUniverse();
		sbuf[3] = 0;
		sbuf[4] = (byte) length;
		sbuf[5] = (byte) (length >> 8);

		// add the request
		sbuf = ArrayUtils.addAll(sbuf, rdmRequestStream);

		try {
			
			if (request.getHost().getMulticastSupported()){
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(multicastGroup), REMOTE_MULTICAST_PORT);
				
				fancySend(spacket, request.getHost().getMacAddress());
			} else {
			
				DatagramPacket spacket = new DatagramPacket(sbuf,
							sbuf.length, InetAddress.getByName(request
									.getHost().getIp()), getREMOTE_PORT());
	
				fancySend(spacket);
			}
			
			// receive the nack or ack for the request
			byte[] rbuf = new byte[512];
			DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
			boolean flag = false;
			while (!flag) {
				fancyReceive(rpacket, request.getHost());

				// receive any response
				if (rbuf[0] == MAGIC_NUMBER) {
					flag = true;
				}
			}

		} catch (Exception ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);

		} finally {
			incrementTransactionNumber();
		}

	}

	/**
	 * Sleeps 50 ms after each send while still holding the lock, so every frame costs at least
	 * that long. If interrupted, the exception is logged and the thread's interrupt status stays
	 * cleared.
	 */
	private synchronized void fancySend(DatagramPacket packetToSend)
			throws IOException {

		if (socket == null) {
			throw new IOException("Unicast socket is not open");
		}
		socket.send(packetToSend);

		try {
			// once a packet has been sent, put the thread to sleep for 50 ms
			Thread.sleep(50L);
		} catch (InterruptedException ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}

	}

	/**
	 * Blocks for up to TIMEOUT ms and fills the packet's own buffer, which callers then read
	 * directly.
	 */
	private synchronized void fancyReceive(DatagramPacket packetToReceive)
			throws IOException {

		if (socket == null) {
			throw new IOException("Unicast socket is not open");
		}
		socket.receive(packetToReceive);

	}
	
	
	/**
	 * Prepends a 16-byte header: two bytes of 66, the destination MAC address and eight zero
	 * bytes. This adds up to 16 only for a six-byte MAC, which is what the receive side strips.
	 */
	private synchronized void fancySend(DatagramPacket packetToSend, byte[] destinationMacAddress)
			throws IOException {

		byte[] packetToSendArray = packetToSend.getData();

		byte[] multicastHeader = new byte[] { (byte) 66, (byte) 66 };
		multicastHeader = ArrayUtils.addAll(multicastHeader,
				destinationMacAddress);
		multicastHeader = ArrayUtils.addAll(multicastHeader, new byte[] { 0, 0,
				0, 0, 0, 0, 0, 0 });

		packetToSendArray = ArrayUtils.addAll(multicastHeader,
				packetToSendArray);

		// setData replaces the packet's buffer and resets its length to the new array, so the
		// header is sent too. The packet is changed in place, so sending the same object again
		// would add a second header.
		packetToSend.setData(packetToSendArray);

		if (multicastSocket == null) {
			throw new IOException("Multicast socket is not open");
		}
		multicastSocket.send(packetToSend);

		try {
			// once a packet has been sent, put the thread to sleep for 50 ms
			Thread.sleep(50L);
		} catch (InterruptedException ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}

	}

	private synchronized void fancyReceive(DatagramPacket packetToReceive, JalroVexTransmitter transmitter)
			throws IOException {
		
		if (transmitter.getMulticastSupported()) {

			// define a temporary byte buffer so we can extract out the multicast
			// header
			byte[] tempByteBuffer = new byte[528]; // 16 byte multicast header + 512 byte payload
			DatagramPacket tempPacketToReceive = new DatagramPacket(
					tempByteBuffer, tempByteBuffer.length);

			// check if the data received on the multicast port is also targeted to the transmitter
			if (multicastSocket == null) {
				throw new IOException("Multicast socket is not open");
			}
			multicastSocket.receive(tempPacketToReceive);

			// extract the multicast header
			byte[] multicastHeader = ArrayUtils.subarray(tempByteBuffer,
					0,
					16);

			// check that we can receive the ack from the correct device

			if (!(multicastHeader[0] == 66 && multicastHeader[1] == 66)) {

				// spoil the magic number so the packet gets discarded
				tempByteBuffer[16] = 43;
			}

			// The sender's MAC is taken from header bytes 8 to 13; Arrays.equals also needs the
			// transmitter's MAC to be exactly six bytes long to match.
			byte[] transmitterMacAddress = transmitter.getMacAddress();
			byte[] receivedFromMacAddress = ArrayUtils.subarray(
					tempByteBuffer,
					8,
					14);

			if (!(Arrays.equals(transmitterMacAddress,
					receivedFromMacAddress))) {

				// A reply from another device is reported as a timeout, so callers resend or give
				// up instead of waiting for a further packet.
				throw new SocketTimeoutException();
			}
			// remove the multicast header so we pass on the correct data to the
			// current method's packetToReceive parameter
			tempByteBuffer = ArrayUtils.subarray(
					tempByteBuffer,
					16,
					528);

			// copy the received values to the packetToReceive parameter
			for (int i = 0; i < packetToReceive.getData().length; i++) {

				if (i < tempByteBuffer.length) { // index out of bounds
					// prevention
					packetToReceive.getData()[i] = tempByteBuffer[i];
				}
			}

		} else {
			fancyReceive(packetToReceive);
		}
	}

	@Override
	public synchronized void sendNovaNetMessageNoReturn(NovaNetMessage message) {
		try {
			byte[] messageStream = message.toByteStream();
			int len = (messageStream.length);
			byte[] length = Utils.intToByteArray(len);
			byte[] sbuf = new byte[6];

			sbuf[0] = MAGIC_NUMBER;
			sbuf[1] = (byte) getTransactionNumber();
			sbuf[2] = (byte) message
					.getUniverse();
			sbuf[3] = message.getCommand();
			sbuf[4] = length[1];
			sbuf[5] = length[0];

			sbuf = ArrayUtils.addAll(sbuf, messageStream);

			if (message.getHost().getMulticastSupported()){
				DatagramPacket spacket = new DatagramPacket(sbuf,
						sbuf.length, InetAddress.getByName(multicastGroup), REMOTE_MULTICAST_PORT);
				
				fancySend(spacket, message.getHost().getMacAddress());
			} else {
				
				DatagramPacket spacket = new DatagramPacket(sbuf,
							sbuf.length,
							InetAddress.getByName(message.getHost().getIp()),
							getREMOTE_PORT());
				
				fancySend(spacket);
			}

		} catch (Exception ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		} finally {
			incrementTransactionNumber();
		}

	}

	private RdmResponse sendArtNetRdmRequest(RdmRequest request) {
		// Art-Net requests bypass both sockets and the retry counters; the result comes straight
		// from the ArtNetController singleton.
		return ArtNetController.getInstance().sendRdmRequest(request);
	}

}
