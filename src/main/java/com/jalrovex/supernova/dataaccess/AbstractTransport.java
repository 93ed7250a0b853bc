/*
 * Defines the base type for transports that send messages to devices and return their raw or
 * parsed replies, and keeps a wrapping transaction counter shared by every send made through one
 * transport instance. Subclasses supply closing, payload and command-slot offsets, and each send
 * variant. The class extends Observable, so observers can register on any transport.
 */
package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.businessentities.NovaNetMessage;
import com.jalrovex.supernova.businessentities.RDMMessage;
import com.jalrovex.supernova.businessentities.RadioDiscoveryMessage;
import com.jalrovex.supernova.businessentities.RdmRequest;
import com.jalrovex.supernova.businessentities.RdmResponse;
import com.jalrovex.supernova.error.exception.DeviceTimeOutException;
import com.jalrovex.supernova.error.exception.MessageTimeOutException;
import com.jalrovex.supernova.error.exception.RadioTimeOutException;

import java.util.Observable;

/**
 * Base class for transports that send and receive messages to devices.
 */
public abstract class AbstractTransport extends Observable {

    /**
     * Current transaction number; it starts at 0 and is only advanced by
     * incrementTransactionNumber, so it stays within 0 to 254.
     */
    private short transactionNumber = 0;

    public short getTransactionNumber() {
        return transactionNumber;
    }

    /**
     * Wraps before 255 is reached: from 253 it becomes 254, and from 254 the sum 254 + 1 equals
     * 255, so it resets to 0.
     */
    public void incrementTransactionNumber() {
        if (transactionNumber + 1 == 255) {
            transactionNumber = 0;
        }else{
            transactionNumber++;
        }
    }

    public abstract void close();

    public abstract byte[] send(RDMMessage message) throws RadioTimeOutException, MessageTimeOutException;

    public abstract int getPayloadOffset();

    public abstract int getCommandSlotPosition();

    public abstract byte[] sendMessage(ISendable message);

    public abstract byte[] sendNovaNetMessage(NovaNetMessage message);

    public abstract byte[] sendMessageNoRetries(ISendable message);

    public abstract byte[] sendRadioDiscoveryMessage(RadioDiscoveryMessage message);

    public abstract RdmResponse sendRdmRequest(RdmRequest request) throws DeviceTimeOutException, MessageTimeOutException;

    public abstract void sendRdmRequestWithNoReturn(RdmRequest request);

    public abstract void sendNovaNetMessageNoReturn(NovaNetMessage nnMsg);

}
