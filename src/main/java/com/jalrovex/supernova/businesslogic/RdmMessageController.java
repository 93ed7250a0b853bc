package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.CoexistenceMessage;
import com.jalrovex.supernova.businessentities.DiscoveryMessage;
import com.jalrovex.supernova.businessentities.DiscoveryResponseMessage;
import com.jalrovex.supernova.businessentities.DmxSlot;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.ManufacturerSpecificParameter;
import com.jalrovex.supernova.businessentities.MasterMessage;
import com.jalrovex.supernova.businessentities.MasterMessageResponse;
import com.jalrovex.supernova.businessentities.NodeMessage;
import com.jalrovex.supernova.businessentities.NodeMessageResponse;
import com.jalrovex.supernova.businessentities.NovaNetMessage;
import com.jalrovex.supernova.businessentities.RDMMessage;
import com.jalrovex.supernova.businessentities.RDMMessage.SlotDescriptor;
import com.jalrovex.supernova.businessentities.RadioDiscoveryMessage;
import com.jalrovex.supernova.businessentities.RadioDiscoveryResponseMessage;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmRequest;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmCommandClass;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmParameter;
import com.jalrovex.supernova.businesslogic.RdmParameters.RdmResponseType;
import com.jalrovex.supernova.businesslogic.RdmParameters.ResponseNackReasonCode;
import com.jalrovex.supernova.businesslogic.RdmParameters.StatusType;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.dataaccess.AbstractTransport;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.dataaccess.DatagramTransport;
import com.jalrovex.supernova.error.exception.AckTimerException;
import com.jalrovex.supernova.error.exception.DeviceTimeOutException;
import com.jalrovex.supernova.error.exception.MalformedRDMMessageException;
import com.jalrovex.supernova.error.exception.MessageTimeOutException;
import com.jalrovex.supernova.error.exception.NackReasonException;
import com.jalrovex.supernova.error.exception.RadioTimeOutException;
import com.jalrovex.supernova.logging.LogLevel;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.commons.lang.ArrayUtils;

/**
 * As an Observer it receives raw frames from transports through update and feeds them into the
 * same newMessage parser used for direct replies.
 */
public class RdmMessageController extends Observable implements Observer {

	private DatagramTransport transport = null;
	/**
	 * Holds the last transaction number taken from the transport; it is static, so it reflects the
	 * latest send from any caller.
	 */
	private static Short transactionNumber = 0;
	/**
	 * Indexed by transaction number, so the 255 entries cover numbers 0 to 254. A later send with
	 * the same number replaces the stored message, and matchMessages treats numbers outside this
	 * range as unmatched.
	 */
	private RDMMessage[] sentMessages;
	/**
	 * Read by getQueuedMessage with the device as key, so lookups depend on RdmDevice equality and
	 * hashing.
	 */
	private HashMap<RdmDevice, RDMMessage> sentMessageMap;
	private static final int TransactionNumberSlot = 15;
	private static RdmMessageController instance = null;
	public final static Short[] clientId = new Short[] { (short)0x4c, (short)0x55,
			(short)0xff, (short)0xff, (short)0xff, (short)0xfe };

	private boolean initialized = false;
	private boolean serialInitialized = false;
	private boolean datagramInitialized = false;

	private String connectedHost;
	
	public static final int LOCAL_PORT = 50000;
	public static final int REMOTE_PORT = 50001;

	/**
	 * Ordered by QueuedMessage.compareTo, so peek and poll give the entry with the smallest
	 * sendTime first.
	 */
	private Queue<QueuedMessage> queuedMessages;
	
	
	public String getConnectedHost() {
		return connectedHost;
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards; the
	 * constructor is private, so this is the only way to obtain one.
	 */
	public static RdmMessageController getInstance() {
		if (instance == null) {
			instance = new RdmMessageController();
		}
		return instance;
	}

	private RdmMessageController() {
		sentMessages = new RDMMessage[255];
		sentMessageMap = new HashMap<RdmDevice, RDMMessage>();
		queuedMessages = new PriorityBlockingQueue<>();

		// Only the datagram transport is opened here, and setting datagramInitialized is what
		// makes isInitialized return true once an instance exists.
		transport = new DatagramTransport();
		datagramInitialized = true;

		initialized = true;
	}

	/**
	 * True when either transport flag is set; false only when both are still false.
	 */
	public boolean isInitialized() {
		if (serialInitialized == false && datagramInitialized == false)
			return false;
		return true;
	}

	public AbstractTransport getTransport() {
		return transport;
	}

	/**
	 * Returns the message stored for this device, or null when the map holds no entry for it.
	 */
	public RDMMessage getQueuedMessage(RdmDevice device) {
		if (sentMessageMap.containsKey(device))
			return sentMessageMap.get(device);
		else
			return null;
	}

	/**
	 * Fire-and-forget path: it logs a debug line naming the command class, parameter and
	 * destination, then hands the request to the transport without waiting for a reply. Any
	 * exception from the transport is logged at debug level and swallowed, so callers get no
	 * signal that the send failed.
	 */
	private void sendRdmRequestNoReturn(RdmRequest request) {
		SuperNovaApp.debug("Sending RDM "
				+ request.getCommandClass().toString()
				+ ":"
				+ RdmParameter.getRDMParameter(ArrayUtils.toObject(request
						.getParameterIdArray()))
				+ " to "
				+ Utils.shortArrayToHexString(request.getDestinationUid()));

		try {
			transport.sendRdmRequestWithNoReturn(request);
		} catch (Exception ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}
	}

	/**
	 * Builds a SET through the older RDMMessage slot API with exactly one value of parameter data
	 * and sends it through sendRDMMessage. That call waits for, parses and matches a reply, which
	 * is then dropped.
	 */
	public synchronized void sendBroadcastMessage(RdmParameter param,
			short parameterData, JalroVexTransmitter transmitter, int universe) {
		short[] uid = { 0xff, 0xff, 0xff, 0xff, 0xff, 0xff };

		RDMMessage message = new RDMMessage();

		message.setHost(transmitter);
		message.setUniverse(universe);
		
		// This local clientId hides the static field of the same name, so the source UID is the
		// transmitter's radio UID for this universe, not the class constant.
		Short[] clientId = ArrayUtils
				.toObject(transmitter.getRadioDeviceUid(universe));

		message.setRecipientReceiver(new short[] { 0xff, 0xff, 0xff, 0xff,
				0xff, 0xff });
		message.setSlotData(SlotDescriptor.DESTINATION_UID,
				ArrayUtils.toObject(uid));
		message.setSlotData(SlotDescriptor.SOURCE_UID, clientId);
		message.setSlotData(SlotDescriptor.RESPONSE_TYPE, (short) 0x01);
		message.setSlotData(SlotDescriptor.MESSAGE_COUNT, (short) 0x00);
		message.setSlotData(SlotDescriptor.SUB_DEVICE, new Short[] { (short) 0x00,
				(short) 0x00 });
		message.setSlotData(SlotDescriptor.COMMAND_CLASS,
				RdmCommandClass.SET_COMMAND);
		message.setSlotData(SlotDescriptor.PARAMETER_ID, param);
		message.setSlotData(SlotDescriptor.PARAMETER_DATA_LENGTH, (short) 0x01);
		message.setSlotData(SlotDescriptor.PARAMETER_DATA, parameterData);

		try {
			sendRDMMessage(message);
		} catch (RadioTimeOutException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
			return;
		} catch (MessageTimeOutException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
			return;
		} catch (MalformedRDMMessageException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
			return;
		} catch (DeviceTimeOutException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
			return;
		} catch (AckTimerException e1) {
			return;
		} catch (NackReasonException e) {
			DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			return;
		}
	}

	/**
	 * This method will send the message through the configured host and update
	 * the transaction number. Returns null if the host returns nothing and
	 * throws on a broken payload.
	 * 
	 * @param message
	 * @return returns the message response from the receiver
	 */
	private RDMMessage sendRDMMessage(RDMMessage message) throws RadioTimeOutException,
	MessageTimeOutException, MalformedRDMMessageException,
	DeviceTimeOutException, AckTimerException, NackReasonException {
		// Logs the outgoing message before the transaction number is stamped on it.
		DatabaseManager.getInstance().logToDatabase(message, LogLevel.Debug);
		// A fresh number is taken for every send, including the re-sends made for ACK_OVERFLOW. It
		// is written into the message and into sentMessages so matchMessages can find this message
		// again from the reply's number.
		Short number = transport.getTransactionNumber();
		transactionNumber = number;
		message.setSlotData(SlotDescriptor.TRANSACTION_NUMBER, number);

		// Stored before the send so the entry is already in place when the reply is matched.
		sentMessages[number] = message;

		byte[] messageStream = transport.send(message);
		if (messageStream != null) {
			// Passing true makes newMessage run matchMessages, so NACK, ACK_TIMER and unmatched
			// replies surface here as exceptions.
			RDMMessage newMessage =  newMessage(messageStream, true);
			DatabaseManager.getInstance().logToDatabase(newMessage, LogLevel.Debug);
			return newMessage;
		} else return null;
	}

	/**
	 * This method will take in a message and try to reconstruct it into RDMMessage
	 * object. If the message cannot be reconstructed throw an
	 * MalformedRDMMessageException Can also throw DeviceTimeOutException if the
	 * device did not reply.
	 * 
	 * @param messageArray
	 *            : a byte array that was received from the host
	 * @throws MalformedRDMMessageException
	 */
	@Deprecated
	protected RDMMessage newMessage(byte[] messageArray, boolean tryMatch)
			throws MalformedRDMMessageException, DeviceTimeOutException,
			AckTimerException, NackReasonException {

		// Fewer than two bytes cannot hold the little-endian length read next.
		if (messageArray == null || messageArray.length < 2)
			throw new MalformedRDMMessageException(
			"Message is too short to hold a length.");

		// The first two bytes give the payload length, low byte first.
		int length = Utils.littleEndianTwoByteArrayToInt(
				messageArray,
				0);

		// A length that reaches no further than the command slot means the frame carries no
		// command, which yields null rather than an error.
		if (length <= transport.getCommandSlotPosition())
			return null;

		// The declared length must equal the bytes after the header. For example, with a payload
		// offset of 2, a 20-byte frame must declare 18.
		if (length != (messageArray.length - transport.getPayloadOffset())) {
			throw new MalformedRDMMessageException(
			"Real payload and message length do not match.");
		}

		// The command byte selects the outcome: 'e' gives null, 't' throws DeviceTimeOutException,
		// 'r' is parsed as RDM, and any other value is reported as malformed.
		if (messageArray[transport.getCommandSlotPosition()] == 'e')
			return null;
		else if (messageArray[transport.getCommandSlotPosition()] == 't')
			throw new DeviceTimeOutException("Device timed out.");
		else if (messageArray[transport.getCommandSlotPosition()] == 'r') { // This is an RDM message
			// Example: with a payload offset of 2 and a 20-byte frame, 17 slots are copied, from
			// index 3 to 19. The & 0xff turns each signed byte into 0 to 255, so checksum sums and
			// UID comparisons work on unsigned values.
			short[] shortArray = new short[
			                               messageArray.length
			                               - transport.getPayloadOffset()
			                               - 1]; // we also subtract one cause we skip the first byte

			// Skip the header and the 'r' command byte
			for (int i = 0; i < shortArray.length; i++)
				shortArray[i] = (short) (messageArray[i
				                                      + transport.getPayloadOffset() + 1] & 0xff);

			// The checksum is checked over all copied slots before reconstruction. A null from
			// reconstructMessage means the slots ran out before every field was read.
			if (verifyCheckSums(shortArray)) {
				RDMMessage message = reconstructMessage(shortArray);
				if (message == null)
					throw new MalformedRDMMessageException(
					"Received RDM message was too short for its fields.");
				// match holds the code from matchMessages: 0 means accepted, 1 means unmatched,
				// and anything else is the ACK_TIMER wait in milliseconds carried by
				// AckTimerException. With tryMatch false, the rebuilt message is returned with no
				// matching at all.
				long match = 0;
				if (tryMatch)
					match = matchMessages(message);
				if (match == 0)
					return message;
				else if (match == 1)
					throw new MalformedRDMMessageException(
					"Could not match messages.");
				else
					throw new AckTimerException(match);
			} else {
				throw new MalformedRDMMessageException(
						"Received RDM message was not wellformed.");
			}
		} else {
			throw new MalformedRDMMessageException("I do not understand that type of message.");
		}
	}

	/**
	 * Match sent messages with the received ones using the transaction number to get
	 * the sent message back. Then verify that the sent and received
	 * src/destination ids match. Returns 0 if the messages were matched, 1 if
	 * they were not matched and otherwise the number of milliseconds to wait
	 * if we receive an ACK Timer.
	 * 
	 * @param receivedMessage
	 * @return
	 * @throws NackReasonException 
	 */
	private long matchMessages(RDMMessage receivedMessage) throws NackReasonException {
		// Get the sent message using the transaction number
		short receivedTransactionNumber = (short) (receivedMessage
				.getSlotData(SlotDescriptor.TRANSACTION_NUMBER));

		// Numbers outside the sentMessages range count as unmatched instead of raising an index
		// error.
		if (receivedTransactionNumber < 0 || receivedTransactionNumber >= sentMessages.length)
			return 1;

		RDMMessage sentMessage = sentMessages[receivedTransactionNumber];

		// A transaction number with no stored message counts as unmatched.
		if (sentMessage == null)
			return 1;

		/**
		 * Now we have the sent message and need to compare the uids of the
		 * device to the response type that the device gives
		 */

		Short[] sentMessageDestination = (Short[]) sentMessage
				.getSlotData(SlotDescriptor.DESTINATION_UID);

		// The reply's source UID must equal the request's destination UID in all six values. The &
		// 0xff on both sides compares only the low eight bits, so sign differences in stored
		// values do not matter.
		Short[] receivedMessageSource = (Short[]) receivedMessage
				.getSlotData(SlotDescriptor.SOURCE_UID);

		for (int i = 0; i < 6; i++) {
			short sent = (short) (sentMessageDestination[i] & (short)0xff);
			short received = (short) (receivedMessageSource[i] & (short)0xff);

			if (sent != received)
				return 1;
		}

		/**
		 * Only in the case of an ACK response do we have to verify that the
		 * parameter ids match. A NACK throws, an ACK TIMER returns the
		 * wait time and an ACK OVERFLOW fetches the rest of the payload.
		 */
		if (receivedMessage.getSlotData(SlotDescriptor.RESPONSE_TYPE).equals(
				RdmResponseType.RESPONSE_TYPE_ACK)) {
			// A QUEUED_MESSAGE poll is answered with some other parameter's data, so its ACK is
			// accepted without comparing parameter ids.
			if (sentMessage.getSlotData(SlotDescriptor.PARAMETER_ID)
					.equals(RdmParameter.QUEUED_MESSAGE)) {
				return 0;
			} else if (receivedMessage.getSlotData(SlotDescriptor.PARAMETER_ID)
					.equals(sentMessage.getSlotData(SlotDescriptor.PARAMETER_ID))) {
				return 0;
			} else
				return 1;
		}else if (receivedMessage.getSlotData(SlotDescriptor.RESPONSE_TYPE).equals(
				RdmResponseType.RESPONSE_TYPE_NACK_REASON)) {
			// The NACK's parameter data goes into the exception as stored by reconstructMessage: a
			// Short[] for two or more data slots, or a bare Short for one.
			throw new NackReasonException(receivedMessage.getSlotData(SlotDescriptor.PARAMETER_DATA));
		} else if (receivedMessage.getSlotData(SlotDescriptor.RESPONSE_TYPE).equals(
				RdmResponseType.RESPONSE_TYPE_ACK_TIMER)) {
			long waitTime = 0;

			// reconstructMessage stores one data slot as a Short and several as a Short[], hence
			// both branches. For example, a single data value of 5 gives (5 + 1) * 100 = 600 ms,
			// and data in neither form falls back to 100 ms.
			if (receivedMessage.getSlotData(SlotDescriptor.PARAMETER_DATA) instanceof Short[]) {
				Short[] paramData = (Short[]) receivedMessage
				.getSlotData(SlotDescriptor.PARAMETER_DATA);
				waitTime = Utils.twoShortArrayToInt(paramData);
				return (waitTime + 1) * 100;
			} else if (receivedMessage.getSlotData(SlotDescriptor.PARAMETER_DATA) instanceof Short) {
				Short paramData = (Short) receivedMessage
				.getSlotData(SlotDescriptor.PARAMETER_DATA);
				waitTime = (long) paramData;
				return (waitTime + 1) * 100;
			} else {
				return 100;
			}
		} else if (receivedMessage.getSlotData(SlotDescriptor.RESPONSE_TYPE).equals(
				RdmResponseType.RESPONSE_TYPE_ACK_OVERFLOW)) {
			// The overflowed request is sent again with a new transaction number. That reply is
			// parsed and matched recursively, so any further overflow is joined inside the nested
			// call before its payload is appended here.
			Short[] oldPayload = (Short[]) receivedMessage.getSlotData(SlotDescriptor.PARAMETER_DATA);

			try {
				RDMMessage newMessage = sendRDMMessage(sentMessage);

				// With no reply to the follow-up, the first part is accepted as it is, still
				// marked as overflow.
				if (newMessage == null)
					return 0;

				Short[] newPayload = (Short[]) newMessage.getSlotData(SlotDescriptor.PARAMETER_DATA);

				// Example: a first part of 3 values and a follow-up of 2 give 5 values, which are
				// written back with a length of 5 and relabelled as a plain ACK.
				Short[] totalPayload = (Short[]) ArrayUtils.addAll(oldPayload, newPayload);

				Short totalLength = (short) totalPayload.length;

				receivedMessage.setSlotData(SlotDescriptor.PARAMETER_DATA, totalPayload);

				receivedMessage.setSlotData(SlotDescriptor.PARAMETER_DATA_LENGTH, totalLength);
				
				receivedMessage.setSlotData(SlotDescriptor.RESPONSE_TYPE, RdmResponseType.RESPONSE_TYPE_ACK);
			} catch (RadioTimeOutException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			} catch (MessageTimeOutException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			} catch (MalformedRDMMessageException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			} catch (DeviceTimeOutException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			} catch (AckTimerException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			}
			
			return 0;
		} else
			return 0;
	}

	/**
	 * This method will verify that the message length is correct
	 * 
	 * @param messageArray
	 * @return
	 */
	private boolean verifyMessageLength(short[] messageArray) {
		/**
		 * We take the actual length of the payload and subtract two since we
		 * know that the payload contains the two checksum bytes We then read
		 * what the message indicates is the length of the message which should
		 * be in the 3rd slot.
		 */
		int rlen = messageArray.length - 2;
		// Example: for a 20-slot array the check passes only when slot 2 reads 18.
		int len = (int) messageArray[2];

		if (rlen == len)
			return true;
		else
			return false;
	}

	/**
	 * This method will verify that the checksums that are part ok the message
	 * are correct it will take all bytes except for the two last bytes and add
	 * them up. If the calculated checksum is the same as the one provided in
	 * the second to last and last bytes of the message the checksums match. The
	 * checksum is accumulated in a short.
	 * 
	 * @param messageArray
	 * @return
	 */
	private boolean verifyCheckSums(short[] messageArray) {
		// Arrays with fewer than two slots cannot carry the checksum pair and fail at once.
		if (messageArray.length < 2)
			return false;

		// The sum is kept in a short, so totals above 32767 wrap to negative before
		// Utils.intToShortArray splits them. The two resulting values must equal the last two
		// slots in that order; for example, slots {1, 2, 3, a, b} sum to 6, so a and b must match
		// the split of 6.
		short checkSum = 0;

		for (int i = 0; i < messageArray.length - 2; i++)
			checkSum += messageArray[i];

		Short[] checkSums = Utils.intToShortArray(checkSum);

		if (checkSums[0] == messageArray[messageArray.length - 2]
				&& checkSums[1] == messageArray[messageArray.length - 1])
			return true;
		else
			return false;
	}

	/**
	 * This method will give me a valid message from the byte array stripped of
	 * the header, checksums and trailing zeros
	 * 
	 * @param slots
	 *            : an array of bytes that represent the actual slots of a
	 *            reconstructed message
	 * @return the message, or null if the slots do not hold all its fields
	 */
	private RDMMessage reconstructMessage(short[] slots) {
		RDMMessage message = new RDMMessage();

		// Set only in the PARAMETER_ID branch and read in the PARAMETER_DATA branch, so it relies
		// on PARAMETER_ID being declared earlier in SlotDescriptor.
		RdmParameter parameter = null;
		// Each descriptor is read at its ordinal plus offset, and every multi-slot field adds its
		// length minus one. If DESTINATION_UID has ordinal d, it fills slots d to d+5 and offset
		// grows by 5, so the following descriptor is read at its own ordinal plus 5.
		int offset = 0;

		for (SlotDescriptor slotDescriptor : SlotDescriptor.values()) {
			if (slotDescriptor.equals(SlotDescriptor.RESPONSE_TYPE)) {
				// Every branch checks with hasSlots before reading and returns null when the array
				// is too short; newMessage turns that null into MalformedRDMMessageException.
				if (!hasSlots(slots, slotDescriptor.ordinal() + offset, 1))
					return null;
				Short value = slots[slotDescriptor.ordinal() + offset];
				// Stored as the enum returned by getRdmResponseType, which matchMessages compares
				// with equals.
				message.setSlotData(slotDescriptor, RdmResponseType.getRdmResponseType(value));
			} else if (slotDescriptor.equals(SlotDescriptor.COMMAND_CLASS)) {
				if (!hasSlots(slots, slotDescriptor.ordinal() + offset, 1))
					return null;
				Short value = slots[slotDescriptor.ordinal() + offset];
				message.setSlotData(slotDescriptor, RdmCommandClass.getRdmCommandClass(value));
			} else if (slotDescriptor.equals(SlotDescriptor.DESTINATION_UID)) {
				Short[] destinationUid = new Short[6];

				if (!hasSlots(slots, SlotDescriptor.DESTINATION_UID.ordinal() + offset,
						destinationUid.length))
					return null;

				for (int i = 0; i < destinationUid.length; i++) {
					destinationUid[i] = slots[SlotDescriptor.DESTINATION_UID
					                          .ordinal() + offset + i];
				}

				message.setSlotData(slotDescriptor,
						destinationUid);

				offset += destinationUid.length - 1;
			} else if (slotDescriptor.equals(SlotDescriptor.SOURCE_UID)) {
				Short[] sourceUid = new Short[6];

				if (!hasSlots(slots, SlotDescriptor.SOURCE_UID.ordinal() + offset,
						sourceUid.length))
					return null;

				for (int i = 0; i < sourceUid.length; i++) {
					sourceUid[i] = slots[SlotDescriptor.SOURCE_UID.ordinal()
					                     + offset + i];
				}

				message.setSlotData(slotDescriptor,
						sourceUid);

				offset += sourceUid.length - 1;
			} else if (slotDescriptor.equals(SlotDescriptor.SUB_DEVICE)) {
				Short[] subDevice = new Short[2];

				if (!hasSlots(slots, SlotDescriptor.SUB_DEVICE.ordinal() + offset,
						subDevice.length))
					return null;

				for (int i = 0; i < subDevice.length; i++) {
					subDevice[i] = slots[SlotDescriptor.SUB_DEVICE.ordinal()
					                     + offset + i];
				}

				message.setSlotData(slotDescriptor,
						subDevice);

				offset += subDevice.length - 1;
			} else if (slotDescriptor.equals(SlotDescriptor.PARAMETER_DATA)) {
				// Reads the value stored by the PARAMETER_DATA_LENGTH branch, which must come
				// earlier in the enum. If that slot does not hold a Short, no data is read and
				// offset stays as it is.
				Object paramDataLength = message.getSlotData(SlotDescriptor.PARAMETER_DATA_LENGTH);

				if (paramDataLength instanceof Short) {
					int dataLength = (Short) paramDataLength;
					// This bounds check covers every data branch below; a length of zero skips it
					// because nothing is read.
					if (dataLength > 0
							&& !hasSlots(slots, SlotDescriptor.PARAMETER_DATA.ordinal() + offset,
									dataLength))
						return null;

					// For ACK replies to the five listed label parameters, each data slot becomes
					// one char, so the field holds a String instead of numbers.
					if (message.getSlotData(SlotDescriptor.RESPONSE_TYPE).equals(
							RdmResponseType.RESPONSE_TYPE_ACK)
							&& (parameter
									.equals(RdmParameter.SOFTWARE_VERSION_LABEL)
									|| parameter
									.equals(RdmParameter.MANUFACTURER_LABEL)
									|| parameter
									.equals(RdmParameter.DEVICE_MODEL_DESCRIPTION)
									|| parameter
									.equals(RdmParameter.BOOT_SOFTWARE_VERSION_LABEL) 
									|| parameter
									.equals(RdmParameter.DEVICE_LABEL))) {

						char[] paramData = new char[((Short) paramDataLength)];

						for (int i = 0; i < paramData.length; i++)
							paramData[i] = (char) slots[SlotDescriptor.PARAMETER_DATA
							                            .ordinal() + offset + i];

						message.setSlotData(slotDescriptor,
								new String(paramData));

						offset += paramData.length - 1;

					} else if (((Short) paramDataLength) > 1) {

						Short[] paramData = new Short[((Short) paramDataLength)];

						for (int i = 0; i < paramData.length; i++)
							paramData[i] = slots[SlotDescriptor.PARAMETER_DATA
							                     .ordinal() + offset + i];

						message.setSlotData(slotDescriptor,
								paramData);

						offset += paramData.length - 1;
					} else if (((Short) paramDataLength) == 1) {
						Short paramData = new Short(
								slots[SlotDescriptor.PARAMETER_DATA.ordinal()
								      + offset]);

						message.setSlotData(slotDescriptor, paramData);
					} else
						offset += -1;
				}
			} else if (slotDescriptor.equals(SlotDescriptor.PARAMETER_ID)) {
				Short[] parameterId = new Short[2];

				if (!hasSlots(slots, SlotDescriptor.PARAMETER_ID.ordinal() + offset,
						parameterId.length))
					return null;

				for (int i = 0; i < parameterId.length; i++) {
					parameterId[i] = slots[SlotDescriptor.PARAMETER_ID
					                        .ordinal() + offset + i];
				}

				// Maps the two id slots to an RdmParameter; the result decides whether the data is
				// decoded as a label string.
				parameter = RdmParameter
						.getRDMParameter(parameterId);

				message.setSlotData(slotDescriptor, parameter);

				offset += parameterId.length - 1;
			} else {
				// Every remaining descriptor is a single slot, stored as its raw value.
				if (!hasSlots(slots, slotDescriptor.ordinal() + offset, 1))
					return null;
				message.setSlotData(slotDescriptor,
						slots[slotDescriptor.ordinal() + offset]);
			}
		}

		return message;
	}

	/**
	 * Equivalent to start + count <= slots.length without adding the two. For example, a 10-slot
	 * array holds 6 slots from index 4 (4 <= 4) but not 7.
	 */
	private static boolean hasSlots(short[] slots, int start, int count) {
		return start >= 0 && count >= 0 && start <= slots.length - count;
	}

	/**
	 * Called by Observable transports. arg1 is expected to be a Byte[] holding a raw frame, which
	 * is parsed and matched like a direct reply. The parsed message is neither returned nor
	 * stored, and parse and match errors are logged at debug level.
	 */
	public void update(Observable arg0, Object arg1) {
		if (arg0 instanceof AbstractTransport) {
			try {
				newMessage(ArrayUtils.toPrimitive((Byte[]) arg1), true);
			} catch (MalformedRDMMessageException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			} catch (DeviceTimeOutException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			} catch (AckTimerException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			} catch (NackReasonException e) {
				DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
			}
		}
	}

	/**
	 * Uses the same numbering and sentMessages bookkeeping as sendRDMMessage, but the reply goes
	 * to DiscoveryResponseMessage.parseMessage, so no checksum or match step from newMessage runs
	 * here.
	 */
	public DiscoveryResponseMessage sendDiscoveryMessage(
			DiscoveryMessage message) {
		Short number = transport.getTransactionNumber();
		transactionNumber = number;

		message.setSlotData(SlotDescriptor.TRANSACTION_NUMBER,
				number);
		sentMessages[number] = message;

		byte[] responseStream = transport.sendMessage(message);
		return DiscoveryResponseMessage.parseMessage(responseStream);
	}

	/**
	 * Unlike the single-value overload, this one builds an RdmRequest and sends it without
	 * waiting. Null or empty data sends a parameter data length of zero.
	 */
	public synchronized void sendBroadcastMessage(RdmParameter param,
			short[] parameterData, JalroVexTransmitter transmitter, int universe) {
		short[] uid = { 0xff, 0xff, 0xff, 0xff, 0xff, 0xff };

		RdmRequest request = new RdmRequest();
		
		request.setHost(transmitter);
		request.setUniverse(universe);

		request.setRecipientReceiverUid(uid);
		request.setSubDevice(0);
		request.setDestinationUid(uid);
		request.setSourceUid(transmitter.getRadioDeviceUid(universe));
		request.setCommandClass(RdmCommandClass.SET_COMMAND);
		request.setParameterId(param.getValue());

		if (parameterData != null && parameterData.length > 0) {
			request.setParameterDataLength((short) parameterData.length);
			request.setParameterData(parameterData);
		} else {
			request.setParameterDataLength((short) 0);
		}

		sendRdmRequestNoReturn(request);
	}

	/**
	 * Built the same way as the broadcast above, except that the recipient receiver UID is all
	 * zeros instead of all 0xff.
	 */
	public synchronized void sendWiredBroadcastMessage(RdmParameter param,
			short[] parameterData, JalroVexTransmitter transmitter, int universe) {
		short[] ruid = { 0, 0, 0, 0, 0, 0 };
		short[] uid = { 0xff, 0xff, 0xff, 0xff, 0xff, 0xff };

		RdmRequest request = new RdmRequest();
		
		request.setHost(transmitter);
		request.setUniverse(universe);
		
		request.setRecipientReceiverUid(ruid);
		request.setSubDevice(0);
		request.setDestinationUid(uid);
		request.setSourceUid(transmitter.getRadioDeviceUid(universe));
		request.setCommandClass(RdmCommandClass.SET_COMMAND);
		request.setParameterId(param.getValue());

		if (parameterData != null && parameterData.length > 0) {
			request.setParameterDataLength((short) parameterData.length);
			request.setParameterData(parameterData);
		} else {
			request.setParameterDataLength((short) 0);
		}

		sendRdmRequestNoReturn(request);
	}

	/**
	 * Sends DISC_UN_MUTE to uid without waiting, using the all-0xff recipient receiver UID. The
	 * overload below addresses one receiver and takes the universe from that receiver.
	 */
	public void sendUnmuteMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {
		RdmRequest request = new RdmRequest();
		
		request.setHost(transmitter);
		request.setUniverse(universe);
		
		request.setRecipientReceiverUid(new short[] { 0xff, 0xff, 0xff, 0xff, 0xff, 0xff });
		request.setDestinationUid(uid);
		request.setSourceUid(transmitter.getRadioDeviceUid(universe));
		request.setCommandClass(RdmCommandClass.DISCOVERY_COMMAND);
		request.setParameterId(RdmParameter.DISC_UN_MUTE.getValue());
		request.setParameterDataLength((short) 0);

		sendRdmRequestNoReturn(request);
	}

	public void sendUnmuteMessage(short[] uid, JalroVexTransmitter transmitter,
			JalroVexReceiver receiver) {
		RdmRequest request = new RdmRequest();
		
		request.setHost(transmitter);
		request.setUniverse(receiver.getUniverse());
		
		request.setRecipientReceiverUid(receiver.getRadioDeviceUid());
		request.setDestinationUid(uid);
		request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
		request.setCommandClass(RdmCommandClass.DISCOVERY_COMMAND);
		request.setParameterId(RdmParameter.DISC_UN_MUTE.getValue());
		request.setParameterDataLength((short) 0);

		sendRdmRequestNoReturn(request);
	}
	
	/**
	 * Same request as sendUnmuteMessage, but on the RDMMessage path, so it waits for, parses and
	 * matches the reply. Every failure is logged and yields null.
	 */
	public RDMMessage sendUnmutesMessage(short[] uid,
			JalroVexTransmitter transmitter, int universe) {

		RDMMessage message = new RDMMessage();

		message.setHost(transmitter);
		message.setUniverse(universe);
		
		Short[] clientId = ArrayUtils
				.toObject(transmitter.getRadioDeviceUid(universe));

		message.setRecipientReceiver(new short[] { 0xff, 0xff, 0xff, 0xff,
				0xff, 0xff });
		message.setSlotData(SlotDescriptor.DESTINATION_UID,
				ArrayUtils.toObject(uid));
		message.setSlotData(SlotDescriptor.SOURCE_UID, clientId);
		message.setSlotData(SlotDescriptor.RESPONSE_TYPE, (short) 0x01);
		message.setSlotData(SlotDescriptor.MESSAGE_COUNT, (short) 0x00);
		message.setSlotData(SlotDescriptor.SUB_DEVICE, new Short[] { (short) 0x00,
				(short) 0x00 });
		message.setSlotData(SlotDescriptor.COMMAND_CLASS,
				RdmCommandClass.DISCOVERY_COMMAND);
		message.setSlotData(SlotDescriptor.PARAMETER_ID,
				RdmParameter.DISC_UN_MUTE);
		message.setSlotData(SlotDescriptor.PARAMETER_DATA_LENGTH, (short) 0x00);

		try {
			return sendRDMMessage(message);
		} catch (RadioTimeOutException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
		} catch (MessageTimeOutException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
		} catch (MalformedRDMMessageException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
		} catch (DeviceTimeOutException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
		} catch (AckTimerException e1) {
			DatabaseManager.getInstance().logExceptionToDatabase(e1, LogLevel.Debug);
		} catch (NackReasonException e) {
			DatabaseManager.getInstance().logExceptionToDatabase(e, LogLevel.Debug);
		}

		return null;
	}

	/**
	 * Goes through sendRdmRequest, so the reply gets the full ACK, timer, overflow and NACK
	 * handling with the default three buffer-full retries.
	 */
	public RdmResponse sendMuteMessage(RdmDevice device,
			JalroVexReceiver receiver,
			JalroVexTransmitter transmitter, int universe) {
		RdmRequest request = new RdmRequest();
		
		request.setHost(transmitter);
		request.setUniverse(universe);
		
		request.setRecipientReceiver(receiver);
		request.setDestinationUid(device.getDeviceUid());
		request.setSourceUid(transmitter.getRadioDeviceUid(universe));
		request.setCommandClass(RdmCommandClass.DISCOVERY_COMMAND);
		request.setParameterId(RdmParameter.DISC_MUTE.getValue());
		request.setParameterDataLength((short) 0);
		

		return sendRdmRequest(request);
	}

	/**
	 * Sent without transaction numbering; the raw reply goes straight to the response type's
	 * parser.
	 */
	public RadioDiscoveryResponseMessage sendRadioDiscoveryMessage(
			RadioDiscoveryMessage message) {
		byte[] responseStream = transport.sendMessage(message);

		return RadioDiscoveryResponseMessage.parseMessage(responseStream);
	}

	public NodeMessageResponse sendNodeMessage(NodeMessage message) {
		byte[] responseStream = transport.sendMessage(message);

		return NodeMessageResponse.parseMessage(responseStream);
	}

	/**
	 * Returns the transport's raw reply bytes without parsing them.
	 */
	public synchronized byte[] sendCoexistenceMessage(JalroVexTransmitter transmitter, int universe) {
		CoexistenceMessage message = new CoexistenceMessage(transmitter, universe);
		return transport.sendMessage(message);
	}

	/**
	 * Builds the block-frequency message with a null transmitter, giving only the frequency range.
	 */
	public void addChannelBan(int currentLowFreq, int currentHighFreq) {
		MasterMessage masterMessage = MasterMessage.newBlockFrequencyMessage(null, currentLowFreq,
				currentHighFreq);

		transport.sendMessage(masterMessage);
	}

	public void addChannelBan(byte[] channels, JalroVexTransmitter transmitter) {
		MasterMessage masterMessage = MasterMessage.newBlockFrequencyMessage(transmitter, channels);

		transport.sendMessage(masterMessage);
	}

	public void addChannelBan(int currentLowFreq, int currentHighFreq,
			JalroVexTransmitter transmitter) {
		MasterMessage masterMessage = MasterMessage.newBlockFrequencyMessage(transmitter, currentLowFreq,
				currentHighFreq);

		transport.sendMessage(masterMessage);
	}
	
	public void removeChannelBan(int currentLowFreq, int currentHighFreq,
			JalroVexTransmitter transmitter) {
		MasterMessage masterMessage = MasterMessage.newUnBlockFrequencyMessage(transmitter, currentLowFreq,
				currentHighFreq);

		transport.sendMessage(masterMessage);
	}

	public void addChannelBan(byte[] blockedFrequencies, int currentLowFreq,
			int currentHighFreq, JalroVexTransmitter transmitter) {

		MasterMessage masterMessage = MasterMessage.newBlockFrequencyMessage(transmitter, blockedFrequencies,
				currentLowFreq, currentHighFreq);

		transport.sendMessage(masterMessage);
	}

	public void removeChannelBan(byte[] blockedFrequencies, int currentLowFreq,
			int currentHighFreq, JalroVexTransmitter transmitter) {
		MasterMessage masterMessage = MasterMessage.newUnBlockFrequencyMessage(transmitter, blockedFrequencies,
				currentLowFreq, currentHighFreq);

		transport.sendMessage(masterMessage);
	}

	/**
	 * Differs from sendMasterMessage only in the transport call, which is sendMessageNoRetries
	 * instead of sendMessage.
	 */
	public MasterMessageResponse sendMasterMessageNoRetries(
			MasterMessage message) {
		byte[] responseStream = transport.sendMessageNoRetries(message);

		return MasterMessageResponse.parseMessage(responseStream);
	}

	public MasterMessageResponse sendMasterMessage(MasterMessage message) {
		byte[] responseStream = transport.sendMessage(message);

		MasterMessageResponse rMess = MasterMessageResponse.parseMessage(responseStream);

		return rMess;
	}

	/**
	 * Sent through the transport's NovaNet path; the reply bytes come back unparsed.
	 */
	public byte[] sendNovaNetMessage(NovaNetMessage message) {
		byte[] responseStream = transport.sendNovaNetMessage(message);

		return responseStream;
	}
	
	public boolean hasQueuedMessageToSend() {
		// Reads sendTime as a System.currentTimeMillis() time. An empty queue gives false.
		QueuedMessage next = queuedMessages.peek();
		return (next != null && next.getSendTime() <= System.currentTimeMillis());
	}
	
	/**
	 * Takes the earliest entry and polls its device with a QUEUED_MESSAGE GET. Call it only after
	 * hasQueuedMessageToSend has returned true, because poll on an empty queue gives null and the
	 * next line dereferences the result.
	 */
	public synchronized void sendNextQueuedMessage() {
		QueuedMessage qmessage = queuedMessages.poll();
		
		RdmDevice device = qmessage.getDevice();
		
		RdmRequest request = new RdmRequest();
		
		// Art-Net devices get the Art-Net host and a generated source UID. Radio devices are
		// addressed through the stored transmitter and receiver, with the request's universe used
		// for routing and the receiver's universe used for the source UID.
		if (device.isOnArtNet()) {
			request.setArtNetHost(DeviceController.getInstance().getArtNetDeviceForRdmDevice(device));
			request.setSourceUid(SuperNovaApp.generateUid());	
		} else {
			JalroVexTransmitter transmitter = qmessage.getTransmitter();
			JalroVexReceiver receiver = qmessage.getReceiver();
			
			int universe = qmessage.getMessage().getUniverse();
			
			request.setHost(transmitter);
			request.setUniverse(universe);
			
			request.setRecipientReceiver(receiver);
			request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
		}
		request.setSubDevice(qmessage.getMessage().getSubDevice());
		request.setDestinationDevice(device);
		request.setCommandClass(RdmCommandClass.GET_COMMAND);
		request.setParameterId(RdmParameter.QUEUED_MESSAGE.getValue());
		request.setParameterData(new short[] { StatusType.STATUS_GET_LAST_MESSAGE.getValue() });
		request.setParameterDataLength((short) 1);

		try {
			RdmResponse response = sendRdmRequest(request);
			
			// Whatever comes back, including null, is passed to the device; any exception is
			// logged at debug level.
			device.update(response);

		} catch (Exception ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}

	}
	
	/**
	 * Waits out the delay, then polls with QUEUED_MESSAGE until a reply carries the queued
	 * request's parameter or STATUS_MESSAGES, making at most remainingRetries attempts. Each other
	 * reply is still passed to device.update. Starting from 5, as sendRdmRequest does, up to five
	 * polls are made; the call that reaches 0 restores polling and returns null.
	 */
	public synchronized RdmResponse sendQueuedMessage(QueuedMessage qmessage, int remainingRetries) {
		
		if (remainingRetries == 0) {
			qmessage.getDevice().setIsPollable(true);
			return null;
		}
		
		try {
			// sendTime is used here as a delay in milliseconds, for example 600 for a timer value
			// of 5. The sleep holds this instance's monitor, so the other synchronized senders
			// wait until it ends; an interrupt returns null at once.
			Thread.sleep(qmessage.getSendTime());
		} catch (InterruptedException ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			
			return null;
		}

		RdmDevice device = qmessage.getDevice();
		
		// Stops polling this device until the queued message is answered
		device.setIsPollable(false);
		
		RdmRequest request = new RdmRequest();

		if (device.isOnArtNet()) {
			request.setArtNetHost(DeviceController.getInstance().getArtNetDeviceForRdmDevice(device));
			request.setSourceUid(SuperNovaApp.generateUid());	
		} else {
			JalroVexTransmitter transmitter = qmessage.getTransmitter();
			JalroVexReceiver receiver = qmessage.getReceiver();
			
			int universe = qmessage.getMessage().getUniverse();
			
			request.setHost(transmitter);
			request.setUniverse(universe);
			
			request.setRecipientReceiver(receiver);
			request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
		}
		request.setSubDevice(qmessage.getMessage().getSubDevice());
		request.setDestinationDevice(device);
		request.setCommandClass(RdmCommandClass.GET_COMMAND);
		request.setParameterId(RdmParameter.QUEUED_MESSAGE.getValue());
		request.setParameterData(new short[] { StatusType.STATUS_GET_LAST_MESSAGE.getValue() });
		request.setParameterDataLength((short) 1);

		// Goes through sendQueuedRdmRequest, so a nested ACK_TIMER uses up this retry budget
		// instead of starting a new one.
		RdmResponse response = sendQueuedRdmRequest(request, remainingRetries);

		if (response != null) {
			// A reply for the parameter of the request held by qmessage ends the wait and makes
			// the device pollable again.
			if (response.getParameterId().equals(qmessage.getMessage().getRdmParameter())) {
				device.setIsPollable(true);
				return response;
			} else {
				// STATUS_MESSAGES also ends the wait, after the device has recorded the reply.
				if (response.getParameterId().equals(RdmParameter.STATUS_MESSAGES)) {
					device.update(response);
					device.setIsPollable(true);
					return response;
				} else {
					// Any other queued reply belongs to a different parameter: the device takes
					// it, and the poll repeats with one retry fewer.
					device.update(response);
					remainingRetries--;
					return sendQueuedMessage(qmessage, remainingRetries);
				}
			}
		} else { // If the response was null we want to retry sending the message
			remainingRetries--;
			return sendQueuedMessage(qmessage, remainingRetries);
		}
	}
	
	public RdmResponse sendSetMessage(RdmDevice device, RdmParameter parameter,
			short[] parameterData, int subDevice) {
		return sendSetMessage(device, parameter, parameterData, subDevice, false);
	}

	/**
	 * Returns null without sending when the device does not list the parameter. NR_UNKNOWN_PID
	 * replies in sendRdmRequest remove parameters from that list, so a parameter the device
	 * rejected is not sent again.
	 */
	public RdmResponse sendSetMessage(RdmDevice device, RdmParameter parameter,
			short[] parameterData, int subDevice, boolean isPollingMessage) {
		if (device.supportsParameter(parameter)) {
			RdmRequest request = new RdmRequest();
			
			request.isPollingMessage(isPollingMessage);
			
			request.setSubDevice(subDevice);
			request.setDestinationDevice(device);
			request.setCommandClass(RdmCommandClass.SET_COMMAND);
			request.setParameterId(parameter.getValue());

			if (parameterData != null && parameterData.length > 0) {
				request.setParameterDataLength((short) parameterData.length);
				request.setParameterData(parameterData);
			} else {
				request.setParameterDataLength((short) 0);	
			}

			// Art-Net devices get the host from DeviceController and a generated source UID. All
			// other devices are routed through the transmitter and receiver that DeviceController
			// maps to the device, with the receiver supplying the universe.
			if (device.isOnArtNet()) {
				request.setArtNetHost(DeviceController.getInstance().getArtNetDeviceForRdmDevice(device));
				request.setSourceUid(SuperNovaApp.generateUid());	
			} else {
				JalroVexTransmitter transmitter = DeviceController.getInstance().getTransmitterForRDMDevice(device);
				JalroVexReceiver receiver = DeviceController.getInstance().getReceiverForRDMDevice(device);
				
				request.setHost(transmitter);
				request.setUniverse(receiver.getUniverse());
				
				request.setRecipientReceiver(receiver);
				request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
			}

			return sendRdmRequest(request);
		} else {
			return null;
		}
	}

	public RdmResponse sendGetMessage(RdmDevice device, RdmParameter parameter,
			short[] parameterData, int subDevice) {
		return sendGetMessage(device, parameter, parameterData, subDevice, false);
	}
	
	public RdmResponse sendGetMessage(RdmDevice device, RdmParameter parameter,
			short[] parameterData, int subDevice, boolean isPollingMessage) {

		// Example: a GET for sub-device 3 with a parameter only the root supports is sent with
		// sub-device 0. A subDevice above zero requires the device to be an RdmSubDevice for the
		// cast to succeed.
		if (device.supportsParameter(parameter)) {
			// This is a normal case
		} else if (subDevice > 0 && ((RdmSubDevice)device).getRootDevice().supportsParameter(parameter)) {
			// This is a special case since we're using a root device setting for a sub device
			subDevice = 0;
		} else {
			return null;
		}

		RdmRequest request = new RdmRequest();
		
		request.isPollingMessage(isPollingMessage);
		
		request.setSubDevice(subDevice);
		request.setDestinationDevice(device);
		request.setCommandClass(RdmCommandClass.GET_COMMAND);
		request.setParameterId(parameter.getValue());

		if (parameterData != null && parameterData.length > 0) {
			request.setParameterDataLength((short) parameterData.length);
			request.setParameterData(parameterData);
		} else {
			request.setParameterDataLength((short) 0);	
		}

		if (device.isOnArtNet()) {
			request.setArtNetHost(DeviceController.getInstance().getArtNetDeviceForRdmDevice(device));
			request.setSourceUid(SuperNovaApp.generateUid());	
		} else {
			JalroVexTransmitter transmitter = DeviceController.getInstance().getTransmitterForRDMDevice(device);
			JalroVexReceiver receiver = DeviceController.getInstance().getReceiverForRDMDevice(device);
			
			request.setHost(transmitter);
			request.setUniverse(receiver.getUniverse());
			
			request.setRecipientReceiver(receiver);
			request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
		}

		return sendRdmRequest(request);
	}

	/**
	 * Skips the supportsParameter check and the DeviceController lookup. The caller supplies the
	 * transmitter and receiver, so this also reaches parameters the device has not listed.
	 */
	public RdmResponse sendForcedGetMessage(RdmDevice device,
			JalroVexTransmitter transmitter, JalroVexReceiver receiver,
			RdmParameter parameter, short[] parameterData, int subDevice) {

		RdmRequest request = new RdmRequest();
		
		request.setHost(transmitter);
		request.setUniverse(receiver.getUniverse());
		
		request.setRecipientReceiver(receiver);
		request.setSubDevice(subDevice);
		request.setDestinationDevice(device);
		request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
		request.setCommandClass(RdmCommandClass.GET_COMMAND);
		request.setParameterId(parameter.getValue());

		if (parameterData != null && parameterData.length > 0) {
			request.setParameterDataLength((short) parameterData.length);
			request.setParameterData(parameterData);
		} else {
			request.setParameterDataLength((short) 0);
		}

		return sendRdmRequest(request);
	}

	/**
	 * Has no supportsParameter check and sets no sub-device; the parameter id is taken from the
	 * manufacturer parameter's PID.
	 */
	public RdmResponse sendManufacturerSpecificGetMessage(RdmDevice device, ManufacturerSpecificParameter parameter,
			short[] parameterData) {
		RdmRequest request = new RdmRequest();
		
		request.setDestinationDevice(device);
		request.setCommandClass(RdmCommandClass.GET_COMMAND);
		request.setParameterId(parameter.getPid());
		

		if (parameterData != null && parameterData.length > 0) {
			request.setParameterDataLength((short) parameterData.length);
			request.setParameterData(parameterData);
		} else {
			request.setParameterDataLength((short) 0);	
		}

		if (device.isOnArtNet()) {
			request.setArtNetHost(DeviceController.getInstance().getArtNetDeviceForRdmDevice(device));
			request.setSourceUid(SuperNovaApp.generateUid());	
		} else {
			JalroVexTransmitter transmitter = DeviceController.getInstance().getTransmitterForRDMDevice(device);
			JalroVexReceiver receiver = DeviceController.getInstance().getReceiverForRDMDevice(device);
			
			request.setHost(transmitter);
			request.setUniverse(receiver.getUniverse());
			
			request.setRecipientReceiver(receiver);
			request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
		}

		return sendRdmRequest(request);
	}
	
	/**
	 * Set counterpart of the method above, built the same way except for the command class.
	 */
	public RdmResponse sendManufacturerSpecificSetMessage(RdmDevice device, ManufacturerSpecificParameter parameter,
			short[] parameterData) {
		RdmRequest request = new RdmRequest();
		
		request.setDestinationDevice(device);
		request.setCommandClass(RdmCommandClass.SET_COMMAND);
		request.setParameterId(parameter.getPid());
		

		if (parameterData != null && parameterData.length > 0) {
			request.setParameterDataLength((short) parameterData.length);
			request.setParameterData(parameterData);
		} else {
			request.setParameterDataLength((short) 0);	
		}

		if (device.isOnArtNet()) {
			request.setArtNetHost(DeviceController.getInstance().getArtNetDeviceForRdmDevice(device));
			request.setSourceUid(SuperNovaApp.generateUid());	
		} else {
			JalroVexTransmitter transmitter = DeviceController.getInstance().getTransmitterForRDMDevice(device);
			JalroVexReceiver receiver = DeviceController.getInstance().getReceiverForRDMDevice(device);
			
			request.setHost(transmitter);
			request.setUniverse(receiver.getUniverse());
			
			request.setRecipientReceiver(receiver);
			request.setSourceUid(transmitter.getRadioDeviceUid(receiver.getUniverse()));
		}

		return sendRdmRequest(request);
	}

	/**
	 * Three is the buffer-full retry budget: a device that keeps answering NR_BUFFER_FULL is asked
	 * four times in all, 100 ms apart, before null is returned.
	 */
	private RdmResponse sendRdmRequest(RdmRequest request) {
		return sendRdmRequest(request, 3);
	}

	/**
	 * Turns one transport round trip into a usable response or null. Invalid checksums, unknown
	 * NACK codes, NR_UNKNOWN_PID, exhausted buffer-full retries, NR_PACKET_SIZE_UNSUPPORTED,
	 * unhandled response types and any exception all give null, while other NACK reasons return
	 * the NACK response itself.
	 */
	private RdmResponse sendRdmRequest(RdmRequest request, int retries) {
		try {
			DatabaseManager.getInstance().logRdmRequest(request, LogLevel.Debug);
			RdmResponse response = transport.sendRdmRequest(request);
			// The response is passed to the logger before the null check, so a missing reply is
			// logged as well.
			DatabaseManager.getInstance().logRdmResponse(response, LogLevel.Debug);

			if (response == null) {
				return null;
			}
			

			// A response that fails its checksum check is written to the debug log with both
			// checksums and then dropped.
			if (!response.isValid()) {
				SuperNovaApp.debug("Received invalid response! Expected checksum: " + response.getExpectedChecksumAsString() + 
						". Received checksum: " + response.getChecksumAsString());
				return null;
			}

			final RdmResponseType responseType = response.getResponseType();

			SuperNovaApp.debug("Received "
					+ responseType.toString()
					+ " from "
					+ Utils.shortArrayToHexString(response
							.getSourceUid())
							+ ". Transaction number: "
							+ response.getTransactionNumber()
							+ ". Expected checksum: " + response.getExpectedChecksumAsString() + ". Received checksum: " + response.getChecksumAsString());

			if (responseType
					.equals(RdmParameters.RdmResponseType.RESPONSE_TYPE_ACK)) {
				return response;
			} else if (responseType
					.equals(RdmResponseType.RESPONSE_TYPE_ACK_TIMER)) {
				short[] parameterData = response.getParameterData();
				// Example: if the data reads as 5, a wait of (5 + 1) * 100 = 600 ms is queued,
				// followed by up to five QUEUED_MESSAGE polls through sendQueuedMessage.
				int waitTime = Utils.shortArrayToInt(parameterData);
				QueuedMessage queuedMessage = new QueuedMessage(request,
						(waitTime + 1) * 100);
				return sendQueuedMessage(queuedMessage, 5);
			} else if (responseType
					.equals(RdmResponseType.RESPONSE_TYPE_ACK_OVERFLOW)) {
				// The same request is sent again through the three-retry overload and its payload
				// appended. If that follow-up returns null, the first part is returned still typed
				// as overflow.
				short[] previousPayload = response.getParameterData();
				
				RdmResponse newResponse = sendRdmRequest(request);
				
				if (newResponse != null) {
					short[] newPayload = newResponse.getParameterData();
					short[] totalPayload = (short[]) ArrayUtils.addAll(
							previousPayload, newPayload);
					response.setParameterData(totalPayload);
					response.setParameterDataLength((short) totalPayload.length);
					response.setResponseType(RdmResponseType.RESPONSE_TYPE_ACK);
				}
				return response;
			} else if (responseType
					.equals(RdmResponseType.RESPONSE_TYPE_NACK_REASON)) {
				// The reason code is the two data bytes, high byte first. A code with no known
				// enum value gives null.
				short reasonCodeShort = (short) (response.getParameterData()[0] << 8 | response.getParameterData()[1]);
				// For data {0x01, 0x02} the code is 0x0102, which is 258. Data shorter than two
				// values raises an index exception, which the catch below turns into null.
				ResponseNackReasonCode reasonCode = ResponseNackReasonCode
				.getResponseNackReasonCode(reasonCodeShort);
				
				if (reasonCode == null) {
					return null;
				}

				SuperNovaApp.debug("NACK reason: " + reasonCode.toString());

				if (reasonCode
						.equals(ResponseNackReasonCode.NR_UNKNOWN_PID)) {

					// Removes the parameter from the device's supported set, so later
					// sendGetMessage and sendSetMessage calls for it return null without sending.
					request.getDestinationDevice()
							.getSupportedParameters()
							.remove(request.getRdmParameter());

					return null;
				} else if (reasonCode.equals(ResponseNackReasonCode.NR_BUFFER_FULL) 
						|| reasonCode.equals(ResponseNackReasonCode.NR_PROXY_BUFFER_FULL)) {
					if (retries == 0) {
						return null;
					} else {
						// Waits 100 ms between buffer-full retries; an interrupt lands in the
						// catch below and gives null.
						Thread.sleep(100);
						return sendRdmRequest(request, retries - 1);	
					}
				} else if (reasonCode.equals(ResponseNackReasonCode.NR_PACKET_SIZE_UNSUPPORTED)) {
					return null;
				}
				// Other NACK reasons reach the caller as the NACK response itself, so callers must
				// check its response type.
				return response;
			} else {
				return null;
			}
		} catch (Exception ex) {
			SuperNovaApp.debug("Exception caught! Cause: " + ex.getMessage());
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			return null;
		}
	}

	/**
	 * Handles replies like sendRdmRequest does, but for QUEUED_MESSAGE polls. Buffer-full NACKs
	 * are not retried and no debug lines are written. An ACK_TIMER passes on the caller's
	 * remaining retries less one instead of restarting at 5, which keeps the recursion bounded.
	 */
	private RdmResponse sendQueuedRdmRequest(RdmRequest request, int remainingRetries) {
		try {
			DatabaseManager.getInstance().logRdmRequest(request, LogLevel.Debug);
			RdmResponse response = transport.sendRdmRequest(request);
			DatabaseManager.getInstance().logRdmResponse(response, LogLevel.Debug);

			if (response == null) {
				return null;
			}
			

			if (!response.isValid()) {
				return null;
			}

			final RdmResponseType responseType = response.getResponseType();

			if (responseType
					.equals(RdmParameters.RdmResponseType.RESPONSE_TYPE_ACK)) {
				return response;
			} else if (responseType
					.equals(RdmResponseType.RESPONSE_TYPE_ACK_TIMER)) {
				short[] parameterData = response.getParameterData();
				int waitTime = Utils.shortArrayToInt(parameterData);
				QueuedMessage queuedMessage = new QueuedMessage(request,
						(waitTime + 1) * 100);
				return sendQueuedMessage(queuedMessage, remainingRetries - 1);
			} else if (responseType
					.equals(RdmResponseType.RESPONSE_TYPE_ACK_OVERFLOW)) {
				short[] previousPayload = response.getParameterData();
				
				// Overflow follow-ups go through sendRdmRequest, so they get its three-retry
				// buffer-full handling rather than this method's.
				RdmResponse newResponse = sendRdmRequest(request);
				
				if (newResponse != null) {
					short[] newPayload = newResponse.getParameterData();
					short[] totalPayload = (short[]) ArrayUtils.addAll(
							previousPayload, newPayload);
					response.setParameterData(totalPayload);
					response.setParameterDataLength((short) totalPayload.length);
					response.setResponseType(RdmResponseType.RESPONSE_TYPE_ACK);
				}
				return response;
			} else if (responseType
					.equals(RdmResponseType.RESPONSE_TYPE_NACK_REASON)) {
				short reasonCodeShort = (short) (response.getParameterData()[0] << 8 | response.getParameterData()[1]);
				ResponseNackReasonCode reasonCode = ResponseNackReasonCode
				.getResponseNackReasonCode(reasonCodeShort);
				
				if (reasonCode == null) {
					return null;
				}

				if (reasonCode
						.equals(ResponseNackReasonCode.NR_UNKNOWN_PID)) {

					request.getDestinationDevice()
							.getSupportedParameters()
							.remove(request.getRdmParameter());

					return null;
				} else if (reasonCode.equals(ResponseNackReasonCode.NR_BUFFER_FULL) 
						|| reasonCode.equals(ResponseNackReasonCode.NR_PROXY_BUFFER_FULL)) {
					return null;
				} else if (reasonCode.equals(ResponseNackReasonCode.NR_PACKET_SIZE_UNSUPPORTED)) {
					return null;
				}
				return response;
			} else {
				return null;
			}
		} catch (Exception ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
			return null;
		}
	}

	/**
	 * Reads three timeout settings and sends each to the transmitter as a separate master message
	 * with no retries, 100 ms apart, in the order radio, RDM, RDM broadcast. Replies are ignored,
	 * and an interrupt during a pause stops the sequence before the later timeouts are sent.
	 */
	public void setTransmitterTimeouts(JalroVexTransmitter transmitter, int universe) {
		int radioTimeout = ConfigurationManager.readSettingAsInteger(ConfigurationValue.RADIO_TIMEOUT);
		int rdmTimeout = ConfigurationManager.readSettingAsInteger(ConfigurationValue.RDM_TIMEOUT);
		int rdmBroadcastTimeout = ConfigurationManager.readSettingAsInteger(ConfigurationValue.RDM_BROADCAST_TIMEOUT);

		try {
			MasterMessage message = MasterMessage.getRadioTimeoutMessage(transmitter, universe, radioTimeout);
			transport.sendMessageNoRetries(message);
			Thread.sleep(100);

			message = MasterMessage.getRdmTimeoutMessage(transmitter, universe, rdmTimeout);
			transport.sendMessageNoRetries(message);
			Thread.sleep(100);

			message = MasterMessage.getRdmBroadcastTimeoutMessage(transmitter, universe, rdmBroadcastTimeout);
			transport.sendMessageNoRetries(message);
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
		}
	}

	public void injectDmx(RdmDevice device, DmxSlot selectedSlot, int value, int universe) {
		DeviceController.getInstance().getTransmitterForRDMDevice(device);
	}

	public void sendNovaNetMessageNoReturn(NovaNetMessage novaNetMess) {
		transport.sendNovaNetMessageNoReturn(novaNetMess);

	}
	
	/**
	 * Pairs a request with a time value. The routing getters read straight from the request, so a
	 * queued entry uses the host, receiver and device that the request was built with.
	 */
	public class QueuedMessage implements Comparable {
		private RdmRequest message;
		/**
		 * Serves as the priority key for compareTo and as the sleep length in sendQueuedMessage.
		 */
		private long sendTime;
		
		public QueuedMessage(RdmRequest message, long sendTime) {
			this.message = message;
			this.sendTime = sendTime;
		}

		public ArtNetDevice getArtNetHost() {
			return message.getArtNetHost();
		}
		
		public JalroVexTransmitter getTransmitter() {
			return message.getHost();
		}
		
		public JalroVexReceiver getReceiver() {
			return message.getRecipientReceiver();
		}

		public RdmDevice getDevice() {
			return message.getDestinationDevice();
		}
		public RdmRequest getMessage() {
			return message;
		}

		public long getSendTime() {
			return sendTime;
		}
		
		/**
		 * An earlier sendTime sorts first. Equal times, and any argument that is not a
		 * QueuedMessage, compare as 0, so the order among such entries in the queue is not fixed.
		 */
		public int compareTo(Object arg0) {
			if (arg0 instanceof QueuedMessage) {
				QueuedMessage otherMessage = (QueuedMessage) arg0;
				
				if (getSendTime() < otherMessage.getSendTime()) {
					return -1;
				} else if (getSendTime() == otherMessage.getSendTime()) {
					return 0;
				} else if (getSendTime() > otherMessage.getSendTime()) {
					return 1;
				}
			}
			
			return 0;
		}
	}
}
