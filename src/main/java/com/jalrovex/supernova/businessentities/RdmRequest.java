/*
 * Builds an outgoing RDM request from values set through its setters and serializes it in
 * toByteStream. The frame is assembled field by field. The message length is then inserted after
 * the two start codes, and a checksum over every entry is appended. Afterwards the start code may
 * be dropped and a NovaNet header prepended. Host, universe, receiver and Art-Net host are only
 * stored here for callers; of them, only the receiver's UID enters the byte stream.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.Utils;

import org.apache.commons.lang.ArrayUtils;

public class RdmRequest
{
	/**
	 * Serializes the request including the NovaNet header and the start code.
	 */
	public byte[] toByteStream()
	{
		return toByteStream(true, true);
	}

	/**
	 * Serializes the request.
	 * @param withNovaNetHeaders	prepend packet count, 0x52 and the receiver UID
	 * @param withStartCode			keep the leading RDM start code
	 */
	public byte[] toByteStream(boolean withNovaNetHeaders, boolean withStartCode)
	{
		// Entries are kept as shorts, one per frame byte, until the final conversion; commandClass
		// has no default and is dereferenced below, so it must be set before this call.
		short[] messageAsShortStream = ArrayUtils.EMPTY_SHORT_ARRAY;
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, startCode.getValue().shortValue());
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, subStartCode.getValue().shortValue());		
		messageAsShortStream = ArrayUtils.addAll(messageAsShortStream, destinationUid);
		messageAsShortStream = ArrayUtils.addAll(messageAsShortStream, sourceUid);
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, transactionNumber);
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, portId);
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, messageCount);
		// Splits the sub-device number into a high and a low entry; e.g. 0x0201 gives {0x02,
		// 0x0201}, and the checksum counts only the low byte of each entry.
		short[] subDeviceHighLow = { (short) (byte) (subDevice >> 8), (short) (subDevice) }; 
		messageAsShortStream = ArrayUtils.addAll(messageAsShortStream, subDeviceHighLow);
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, commandClass.getValue().shortValue());		
		messageAsShortStream = ArrayUtils.addAll(messageAsShortStream, parameterId);
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, parameterDataLength);
		messageAsShortStream = ArrayUtils.addAll(messageAsShortStream, parameterData);
		// Example with 6-entry UIDs, a 2-entry parameter ID and no data: 23 entries so far, so the
		// length is 24, the same value setParameterDataLength precomputes as 24 plus the data
		// length; this recomputed value replaces it.
		messageLength = (short) (messageAsShortStream.length + 1); // +1 for the message length field itself, which is inserted below.
		
		// Index 2 places the length right after the start code and sub start code.
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, 2, messageLength);
		// The checksum is taken after the length is inserted and before the optional start-code
		// removal, so it always covers both.
		calculateAndSetCheckSum(messageAsShortStream);
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, checkSumHigh);
		messageAsShortStream = ArrayUtils.add(messageAsShortStream, checkSumLow);
		
		if( withStartCode == false )
		{
			// Only the first entry goes; the length and checksum already computed are left as they
			// were.
			messageAsShortStream = ArrayUtils.remove(messageAsShortStream, 0);
		}
		
		if( withNovaNetHeaders )
		{
			// Prepend NovaNet header: packet count, 0x52, then the receiver UID in reverse index order
			int tmpIndex = 0;
			// Each UID entry is inserted at the next front position, so the header carries uid[5]
			// first and uid[0] last; the receiver UID must have been set with at least 6 entries.
			for( int i = 5; i >= 0; --i )
			{				
				messageAsShortStream = ArrayUtils.add(messageAsShortStream, tmpIndex++, recipientReceiverUid[i]);
			}
			
			messageAsShortStream = ArrayUtils.add(messageAsShortStream, 0, (short) 0x52);
			// Counts 21-entry packets over the stream including the receiver UID and 0x52 but not
			// the count entry itself, rounding up and then bumping an even result to odd. Example:
			// a 26-entry message plus 7 header entries is 33; 33/21 rounds up to 2, which becomes
			// 3.
			double numberOfPackagesTmpDouble = messageAsShortStream.length / 21.0d;
			short numberOfPackages = (short) Math.ceil(numberOfPackagesTmpDouble);
			//-> numberOfPackages %2 == 0 -> +1
			if( Math.ceil(numberOfPackagesTmpDouble)%2.0d == 0.0d )
			{
				++numberOfPackages;
			}
			messageAsShortStream = ArrayUtils.add(messageAsShortStream, 0, numberOfPackages);
		}
		
		// Convert each entry to a byte
		return (Utils.shortArrayToByteArray(messageAsShortStream, 0, messageAsShortStream.length));
	}

	/**
	 * Start and sub start codes have no setters, so every request carries these RDM defaults.
	 */
	private RdmParameters.StartCode startCode = RdmParameters.StartCode.SC_RDM;
	private RdmParameters.SubStartCode subStartCode = RdmParameters.SubStartCode.SC_SUB_MESSAGE;
	/**
	 * Set by setParameterDataLength and overwritten by toByteStream with the length of the frame
	 * actually built.
	 */
	private short messageLength;
	private short[] destinationUid;
	private RdmDevice destinationDevice;
	private short[] sourceUid;
	private short transactionNumber;
	private short portId = 1;
	private short messageCount = 0;
	private int subDevice = 0;
	private RdmParameters.RdmCommandClass commandClass;
	private short[] parameterId;
	/**
	 * Written to the frame exactly as set; it is not derived from the length of parameterData.
	 */
	private short parameterDataLength;
	private short[] parameterData = ArrayUtils.EMPTY_SHORT_ARRAY;
	private short checkSumHigh;
	private short checkSumLow;

	private JalroVexTransmitter host;
	private int universe;	
	private JalroVexReceiver recipientReceiver = null;
	/**
	 * This is the UID of host's receiver
	 */
	private short[] recipientReceiverUid;
	private ArtNetDevice artNetHost = null;
	
	public ArtNetDevice getArtNetHost() {
		return artNetHost;
	}

	public void setArtNetHost(ArtNetDevice artNetHost) {
		this.artNetHost = artNetHost;
	}

	public JalroVexTransmitter getHost() {
		return host;
	}
	
	public int getUniverse() {
		return universe;
	}
	
	public void setHost(JalroVexTransmitter host) {
		this.host = host;
	}	
	
	public void setUniverse(int universe) {
		this.universe = universe;
	}

	public JalroVexReceiver getRecipientReceiver()
	{
		return recipientReceiver;
	}

	public void setRecipientReceiver(JalroVexReceiver recipientReceiver)
	{
		this.recipientReceiver = recipientReceiver;
		// Caches the receiver's radio UID for the NovaNet header; a null receiver throws here.
		recipientReceiverUid = recipientReceiver.getRadioDeviceUid();
	}

	public RdmParameters.StartCode getStartCode()
	{
		return startCode;
	}

	public RdmParameters.SubStartCode getSubStartCode()
	{
		return subStartCode;
	}

	public short getMessageLength()
	{
		return messageLength;
	}

	public short[] getDestinationUid()
	{
		return destinationUid;
	}
	
	public RdmDevice getDestinationDevice()
	{
		return destinationDevice;
	}

	public void setDestinationDevice(RdmDevice destinationRdmDevice)
	{
		destinationDevice = destinationRdmDevice;
		// Keeps the device and stores the UID it returns as destinationUid, which is what
		// toByteStream writes.
		destinationUid = destinationRdmDevice.getDeviceUid();
	}

	public short[] getSourceUid()
	{
		return sourceUid;
	}

	public void setSourceUid(short[] sourceUid)
	{
		this.sourceUid = sourceUid;
	}

	public short getTransactionNumber()
	{
		return transactionNumber;
	}

	public void setTransactionNumber(short transactionNumber)
	{
		this.transactionNumber = transactionNumber;
	}

	public short getPortId()
	{
		return portId;
	}

	public void setPortId(short portId)
	{
		this.portId = portId;
	}

	public short getMessageCount()
	{
		return messageCount;
	}

	public void setMessageCount(short messageCount)
	{
		this.messageCount = messageCount;
	}

	public int getSubDevice()
	{
		return subDevice;
	}

	public void setSubDevice(int subDevice)
	{
		this.subDevice = subDevice;
	}

	public RdmParameters.RdmCommandClass getCommandClass()
	{
		return commandClass;
	}

	public void setCommandClass(RdmParameters.RdmCommandClass commandClass)
	{
		this.commandClass = commandClass;
	}

	public RdmParameters.RdmParameter getRdmParameter()
	{
		return RdmParameters.RdmParameter.getRDMParameter( ArrayUtils.toObject(parameterId) );
	}

	public short[] getParameterIdArray()
	{
		return parameterId;
	}

	public short getParameterId()
	{
		// Recombines the two entries, e.g. {0x00, 0x60} gives 0x0060; parameterId must have been
		// set first.
		return (short) (parameterId[0] << 8 | parameterId[1]);
	}

	public void setParameterId(short parameterId)
	{
		// The high entry is cast through byte and so sign-extended, the low entry keeps the whole
		// short; e.g. 0x1234 gives {0x12, 0x1234}.
		short[] parameterIdShortArray = {(short)(byte)(parameterId >> 8), (short) parameterId};
		this.parameterId = parameterIdShortArray;
	}

	public void setParameterId(short[] parameterId)
	{
		this.parameterId = parameterId;
	}

	public void setParameterId(Short[] parameterId)
	{
		this.parameterId = ArrayUtils.toPrimitive(parameterId);
	}

	public short getParameterDataLength()
	{
		return parameterDataLength;
	}

	public void setParameterDataLength(short parameterDataLength)
	{
		this.parameterDataLength = parameterDataLength;
		// 24 is the frame length without parameter data; toByteStream recomputes it from the real
		// entries.
		messageLength = (short) (24 + this.parameterDataLength);
	}

	public short[] getParameterData()
	{
		return parameterData;
	}

	public void setParameterData(short[] parameterData)
	{
		this.parameterData = parameterData;
	}

	private void calculateAndSetCheckSum(short[] messageAsShortStream)
	{
		short checkSum = 0;

		// Sums the low byte of every entry into a short, so the total wraps modulo 65536 before
		// its high and low halves are split off.
		for (int eachNumber : messageAsShortStream)
		{
			checkSum += (eachNumber & 0xFF);
		}

		checkSumHigh = (short) (checkSum >> 8);
		checkSumLow = (short) checkSum;		
	}
	
	public void setDestinationUid(short[] uid)
	{
		this.destinationUid = uid;
	}

	public void setRecipientReceiverUid(short[] uid)
	{
		this.recipientReceiverUid = uid;
	}
	
	private boolean isPollingMessage = false;
	public void isPollingMessage(boolean isPollingMessage)
	{
		// Only stored; within this class nothing reads it except the getter below.
		this.isPollingMessage = isPollingMessage;
	}
	
	public boolean isPollingMessage()
	{
		return isPollingMessage;
	}
}
