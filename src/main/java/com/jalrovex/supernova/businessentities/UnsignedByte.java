package com.jalrovex.supernova.businessentities;

/**
 * Placeholder; the given value is not stored.
 */
public class UnsignedByte
{
	/**
	 * There is no field, so every instance is the same whatever byte is passed.
	 */
	public UnsignedByte(byte signedValue)
	{
	}
}
