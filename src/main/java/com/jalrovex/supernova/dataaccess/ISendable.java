/*
 * Contract for outgoing messages that turn themselves into a byte stream and carry a host
 * transmitter and a universe number. The char constants name three message kinds, and MessageClass
 * separates GET from SET.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;

public interface ISendable {
    public enum MessageClass {
        GET,
        SET
    }

    public static final char RDM_MESSAGE = 'R';
    public static final char RADIO_MESSAGE = 'D';
    public static final char NODE_MESSAGE = 'N';

    public char getCommand();

    public byte[] toByteStream();

    public void setHost(JalroVexTransmitter host);

    public JalroVexTransmitter getHost();

    public void setUniverse(int universe);

    public int getUniverse();
}
