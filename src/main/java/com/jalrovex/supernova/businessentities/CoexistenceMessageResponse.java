/*
 * Parses a reply into three 84-byte blocks: disturbance, own traffic and other networks. The
 * getters hand out the internal arrays themselves, so changes made by callers show in the
 * response.
 */
package com.jalrovex.supernova.businessentities;

public class CoexistenceMessageResponse {
	private byte[] otherNetworksData = new byte[84];
	private byte[] ourTrafficData = new byte[84];
	private byte[] disturbanceData = new byte[84];
	
	public byte[] getDisturbanceData()
	{
		return disturbanceData;
	}
	
	public byte[] getOtherNetworksData()
	{
		return otherNetworksData;
	}
	
	public byte[] getOurTrafficData()
	{
		return ourTrafficData;
	}

	public static CoexistenceMessageResponse parseMessageData(byte[] messageData) {
		CoexistenceMessageResponse response = new CoexistenceMessageResponse();

		// One header byte plus 3 × 84 data bytes gives 253; any other length, or a first byte
		// other than 0x68, yields null.
		if(!(messageData.length == 253))
		{
			return null;
		}
		
		if(!(messageData[0] == 0x68))
		{
			return null;
		}
		
		int j = 1;
		for(int i = 0; i < 84 ; i++)
		{
			response.disturbanceData[i] = messageData[j++]; 
		}
		
		for(int i = 0; i < 84 ; i++)
		{
			response.ourTrafficData[i] = messageData[j++]; 
		}
		
		for(int i = 0; i < 84 ; i++)
		{
			response.otherNetworksData[i] = messageData[j++];
		}
		
		return response;
	}

}
