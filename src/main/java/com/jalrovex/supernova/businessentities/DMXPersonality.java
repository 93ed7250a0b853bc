/*
 * Holds one personality entry: its list index, number, footprint and description, parsed from an
 * array of byte values.
 */
package com.jalrovex.supernova.businessentities;

public class DMXPersonality {

	private int ourOwnIndex;
	private short personality;
	private short footprint;
	private String description;

	public DMXPersonality(int ourOwnIndex, short personality, short footprint, String description) {
		this.ourOwnIndex = ourOwnIndex;
		this.personality = personality;
		this.footprint = footprint;
		this.description = description;
	}
	
	public DMXPersonality()
	{
		ourOwnIndex = 0;
		personality = 1;
		footprint = 0;
		description = "Default";
	}

	public String getDescription() {
		return description;
	}

	public short getFootprint() {
		return footprint;
	}

	public short getPersonality() {
		return personality;
	}

	/**
	 * Element 0 is the number; with more than three elements, 1 and 2 form a big-endian footprint
	 * and the rest are description characters, e.g. {2, 0x01, 0x20, 65} gives footprint 288 and
	 * "A". Otherwise only element 1 is used, as the footprint, and the description stays empty.
	 */
	public static DMXPersonality parsePersonalityData(int ourOwnIndex, short[] personalityData) {
		short personality = personalityData[0];

		String description = "";
		short footprintMsb = (short) (personalityData[1] & 0xFF);
		short footprint;
		
		if (personalityData.length > 3) {
			short footprintLsb = (short) (personalityData[2] & 0xFF);
			footprintMsb <<= 8;
			footprint = (short) (footprintMsb + footprintLsb);
			
			for (int i = 3; i < personalityData.length; i++) {
				description += (char) personalityData[i];
			}
		}
		else
		{
			footprint = footprintMsb;
		}

		return new DMXPersonality(ourOwnIndex, personality, footprint, description);
	}
	
	public String toString()
	{
		return this.ourOwnIndex + " : " + description;
	}
}
