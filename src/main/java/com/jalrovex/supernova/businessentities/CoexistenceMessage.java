/*
 * Outgoing request naming a transmitter and a universe, which defaults to 1. It serialises to one
 * byte equal to its command code, 0x48; host and universe are held but not written.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.dataaccess.ISendable;

public class CoexistenceMessage implements ISendable {
	private JalroVexTransmitter host;
	private int universe;
	
	public CoexistenceMessage(JalroVexTransmitter transmitter)
	{
		this(transmitter, 1);
	}
	
	public CoexistenceMessage(JalroVexTransmitter transmitter, int universe)
	{
		setHost(transmitter);
		setUniverse(universe);
	}
	
	public JalroVexTransmitter getHost()
	{
		return host;
	}
	public int getUniverse()
	{
		return universe;
	}
	
	public void setHost(JalroVexTransmitter host)
	{
		this.host = host;
	}
	
	public void setUniverse(int universe)
	{
		this.universe = universe;
	}

	@Override
	public byte[] toByteStream() {
		return new byte[] {72};
	}

	@Override
	public char getCommand() {
		return 0x48;
	}
}
