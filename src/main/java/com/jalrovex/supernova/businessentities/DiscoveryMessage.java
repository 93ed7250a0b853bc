package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.RdmParameters;

import java.util.LinkedHashMap;

import org.apache.commons.lang.ArrayUtils;

/**
 *
 * Representative object of an RDM Discovery Message (RDM DISC_UNIQUE_BRANCH)
 *
 */
public class DiscoveryMessage extends RDMMessage {

    private JalroVexReceiver receiver; //< Reciever to whom this message is sent
    private short[] lower; //< The lower UID bound of this discovery message
    private short[] upper; //< The upper UID bound of this discovery message

    /**
     * Constructs a new DiscoveryMessage with all required attributes, the
     * actual RDM DISC_UNIQUE_BRANCH message is created from this data in
     * toByteStream()
     *
     * @param receiver The JalroVexReceiver to whom this discovery message is
     * sent
     * @param lower The lower UID bound of this discovery message
     * @param upper The upper UID bound of this discovery message
     * @param transmitter The transmitter sending this message
     * @param universe The universe in which this message is sent
     */
    private DiscoveryMessage(JalroVexReceiver receiver, short[] lower, short[] upper, JalroVexTransmitter transmitter, int universe) {
        super();

        this.receiver = receiver;
        this.lower = lower;
        this.upper = upper;

        this.setHost(transmitter);
        this.setUniverse(universe);

        // LinkedHashMap keeps insertion order, so the slots stay in the order they are put below.
        parameterList = new LinkedHashMap<>();

        parameterList.put(SlotDescriptor.START_CODE, startCode);
        parameterList.put(SlotDescriptor.SUB_START_CODE, subStartCode);

        // Six 0xFF bytes form the RDM broadcast UID, so every responder in the universe sees the
        // branch request.
        parameterList.put(SlotDescriptor.DESTINATION_UID, new Short[]{(short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF, (short) 0xFF});
        // The source UID is the transmitter's own UID for this universe, not the receiver's.
        parameterList.put(SlotDescriptor.SOURCE_UID, ArrayUtils.toObject(transmitter.getRadioDeviceUid(universe)));

        parameterList.put(SlotDescriptor.TRANSACTION_NUMBER, new Short((short) 1));
        parameterList.put(SlotDescriptor.RESPONSE_TYPE, new Short((short) 1));
        parameterList.put(SlotDescriptor.MESSAGE_COUNT, new Short((short) 0));

        parameterList.put(SlotDescriptor.SUB_DEVICE, new Short[]{(short) 0, (short) 0});

        parameterList.put(SlotDescriptor.COMMAND_CLASS, RdmParameters.RdmCommandClass.DISCOVERY_COMMAND);

        parameterList.put(SlotDescriptor.PARAMETER_ID, RdmParameters.RdmParameter.DISC_UNIQUE_BRANCH);

        // Twelve bytes of parameter data: a 6-byte lower UID followed by a 6-byte upper UID. Lower
        // and upper must each hold exactly 6 entries, or this length disagrees with the data.
        parameterList.put(SlotDescriptor.PARAMETER_DATA_LENGTH, (short) (12));

        parameterList.put(SlotDescriptor.PARAMETER_DATA, ArrayUtils.toObject(ArrayUtils.addAll(lower, upper)));
    }

    /**
     * Gets a new DiscoveryMessage object
     * @param device The radio device to whom the message is transmitted
     * @param lower The lower UID bound to send
     * @param upper The upper UID bound to send
     * @param transmitter The transmitter sending the message
     * @param universe The universe in which the message shall be sent
     * @return new DiscoveryMessage object
     */
    public static DiscoveryMessage getDiscoveryMessage(JalroVexReceiver device, short[] lower, short[] upper, JalroVexTransmitter transmitter, int universe) {
        return new DiscoveryMessage(device, lower, upper, transmitter, universe);
    }

    /**
     * Compiles the DiscoveryMessage object into a stream of bytes to be sent
     *
     * @return array of bytes to be sent over the lighting network
     */
    @Override
    public byte[] toByteStream() {
        // Each byte is inserted at the front, so the result starts with 0x44, 0x07 and the
        // receiver UID, ahead of the stream built by the superclass.
        int i = 0;
        byte[] stream = super.toByteStream();
        stream = ArrayUtils.add(stream, i++, (byte) 0x44);
        stream = ArrayUtils.add(stream, i++, (byte) 0x07);
        short[] deviceUid = this.receiver.getRadioDeviceUid();

        // The receiver UID goes out in reverse order. UID {1,2,3,4,5,6} gives the prefix 0x44,
        // 0x07, 6, 5, 4, 3, 2, 1. The UID must hold at least 6 entries.
        for (int j = 5; j >= 0; --j) {
            stream = ArrayUtils.add(stream, i++, (byte) deviceUid[j]);
        }

        return stream;
    }
}
