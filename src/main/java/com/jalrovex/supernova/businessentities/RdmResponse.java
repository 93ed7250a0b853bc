/*
 * Parses a raw RDM response into fields and checks its checksum, recording the outcome in isValid
 * instead of throwing. The constructor walks the stream with a running index and reads fields in
 * frame order. It then trims trailing entries and compares the received checksum with the sum of
 * the other entries. Callers should check isValid or isValidAndAcknowledged first, since after a
 * failed parse the fields may be only partly filled.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.Utils;

import org.apache.commons.lang.ArrayUtils;

public class RdmResponse
{

	/**
	 * Not read from the stream; these keep their RDM defaults whatever the input held.
	 */
	private RdmParameters.StartCode startCode = RdmParameters.StartCode.SC_RDM;
	private RdmParameters.SubStartCode subStartCode = RdmParameters.SubStartCode.SC_SUB_MESSAGE;
	private short messageLength;
	private short[] destinationUid = new short[6];
	private short[] sourceUid = new short[6];
	private short transactionNumber;
	private RdmParameters.RdmResponseType responseType;
	private short messageCount;
	private int subDevice;
	private RdmParameters.RdmCommandClass commandClass;
	private RdmParameters.RdmParameter parameterId;
	private short parameterDataLength;
	private short[] parameterData;
	private short checkSumHigh;
	private short checkSumLow;
	private boolean isValid = false;

	/**
	 * Parses an RDM response; any parse failure leaves the response invalid.
	 * @param responseStream	raw response, with or without the start code
	 */
	public RdmResponse( byte[] responseStream )
	{
		try 
		{
			// Starts at 2 to skip the start code and sub start code, which is why a missing start
			// code is added first.
			int register = 2;
			short[] shortResponseStream = Utils.byteArrayToShortArray(responseStream);
			
			// Add Start Code if it doesn't exist
			if( shortResponseStream[0] == RdmParameters.SubStartCode.SC_SUB_MESSAGE.getValue().shortValue() )
			{
				// Example: a stream beginning with the sub start code gets the RDM start code
				// inserted at index 0, shifting every field one place so the fixed index works.
				shortResponseStream = ArrayUtils.add( shortResponseStream, 0, RdmParameters.StartCode.SC_RDM.getValue().shortValue());
			}
			
			// Stored only; the data length field below, not this value, decides how many entries
			// are read.
			messageLength = shortResponseStream[register++];

			for( int i = 0; i < 6; i++ )
			{
				destinationUid[i] = shortResponseStream[register++];
			}

			for( int i = 0; i < 6; i++ )
			{
				sourceUid[i] = shortResponseStream[register++];
			}

			transactionNumber = shortResponseStream[register++];
			responseType = RdmParameters.RdmResponseType.getRdmResponseType(shortResponseStream[register++]);
			messageCount = shortResponseStream[register++];
			// The high entry is shifted without a mask, the low entry is masked to a byte; e.g.
			// 0x00, 0x05 gives 5.
			subDevice = shortResponseStream[register++] << 8 | (shortResponseStream[register++] & 0xFF);			
			commandClass = RdmParameters.RdmCommandClass.getRdmCommandClass(shortResponseStream[register++]);

			short[] pId = {shortResponseStream[register++], shortResponseStream[register++]};
			parameterId = RdmParameters.RdmParameter.getRDMParameter( ArrayUtils.toObject(pId) );
			// Fallback in case this property has not been implemented
			if( parameterId == null ) { parameter = pId; }
			
			parameterDataLength = shortResponseStream[register++];

			// A negative length, or one reaching past the stream's end, throws and ends in the
			// catch, leaving the response invalid.
			parameterData = new short[parameterDataLength];

			for( int i = 0; i < parameterDataLength; i++ )
			{
				parameterData[i] = shortResponseStream[register++];
			}

			checkSumHigh = shortResponseStream[register++];
			checkSumLow = shortResponseStream[register++];
			// Drops anything after the checksum so the sum below covers exactly this frame.
			shortResponseStream =  ArrayUtils.subarray(shortResponseStream, 0, register);  
			verifyCheckSumAndSetValidity( shortResponseStream );
		} 
		catch( Exception e ) 
		{
			// Any exception, such as a stream too short for its fields, lands here; fields read
			// before it keep their values.
			isValid = false;								
		}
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

	public void setMessageLength(short messageLength)
	{
		this.messageLength = messageLength;
	}

	public short[] getDestinationUid()
	{
		return destinationUid;
	}

	public void setDestinationUid(short[] destinationUid)
	{
		this.destinationUid = destinationUid;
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

	public RdmParameters.RdmResponseType getResponseType()
	{
		return responseType;
	}

	public void setResponseType(RdmParameters.RdmResponseType responseType)
	{
		this.responseType = responseType;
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

	public RdmParameters.RdmParameter getParameterId()
	{
		return parameterId;
	}

	public void setParameterId(RdmParameters.RdmParameter pid)
	{
		this.parameterId = pid;
	}

	public short getParameterDataLength()
	{
		return parameterDataLength;
	}

	public void setParameterDataLength(short parameterDataLength)
	{
		this.parameterDataLength = parameterDataLength;
	}

	public String getParameterDataAsString(int startIndex)
	{
		char[] parameterDataString = {};
		// Skips every zero entry, not just a terminator, and casts each remaining entry straight
		// to a char; e.g. {'A', 0, 'B'} yields "AB". Throws if parameterData was never allocated
		// by a failed parse.
		for( int i = startIndex; i < parameterData.length; i++ )
		{
			if( parameterData[i] != 0 )
			{
				parameterDataString = ArrayUtils.add( parameterDataString, (char) parameterData[i]);
			}
		}
		return String.copyValueOf(parameterDataString);
	}

	public String getParameterDataAsString()
	{
		return getParameterDataAsString(0);
	}

	public short[] getParameterData()
	{
		return parameterData;
	}

	public void setParameterData(short[] parameterData)
	{
		this.parameterData = parameterData;
	}

	public boolean isValid()
	{
		return isValid;
	}

	/**
	 * Filled by verifyCheckSumAndSetValidity; stays 0 if parsing failed before that call, and
	 * getExpectedChecksumAsString then reports 0.
	 */
	private short checkSum = 0;
	private void verifyCheckSumAndSetValidity(short[] messageAsInts)
	{
		// Assumes that the checkSum has been set, otherwise isValid will be set to false!
		for( int i = 0; i < messageAsInts.length-2; i++)
		{
			// Adds the low byte of each entry except the last two, which hold the received
			// checksum.
			checkSum += (short) (messageAsInts[i] & 0xFF);
		}

		// Rebuilds the received 16-bit checksum from its two entries; the computed sum, wrapped in
		// a short, must match it exactly.
		short validCheckSum = (short) ((checkSumHigh << 8) | (checkSumLow & 0xFF));
		isValid = (validCheckSum == checkSum); 
	}
	
	/**
	 * Holds the raw two-entry parameter ID only when the lookup found no matching parameter;
	 * otherwise it stays null.
	 */
	private short[] parameter;

	public short[] getParameter()
	{
		return parameter;
	}
	
	public boolean isValidAndAcknowledged()
	{
		// A null response type counts as acknowledged here, since only an explicit NACK_REASON
		// type is rejected.
		return (RdmParameters.RdmResponseType.RESPONSE_TYPE_NACK_REASON.equals(getResponseType()) == false) && isValid;
	}
	
	public String getChecksumAsString()
	{
		return Utils.shortArrayToHexString(new short[]{checkSumHigh,checkSumLow});
	}
	
	public String getExpectedChecksumAsString()
	{
		// The expected value is the sum computed during parsing, split into its high and low
		// bytes.
		byte[] expectedChecksum = {(byte)(checkSum>>8), (byte)checkSum};
		return Utils.byteArrayToHexString( expectedChecksum );
	}
}
