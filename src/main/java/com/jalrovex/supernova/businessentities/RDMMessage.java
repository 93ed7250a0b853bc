/*
 * Assembles an RDM message from named slots kept in insertion order. The first two slots hold the
 * start codes, and any slot can be replaced through setSlotData. getStream flattens each slot into
 * 16-bit entries, then inserts a length entry at index 2 and appends a checksum. After that it
 * prepends the recipient UID, so the UID is counted in neither the length nor the checksum.
 * getByteStream and toByteStream narrow every entry to its low byte for sending. Host and universe
 * only tell the sender where the message goes.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.dataaccess.DatabaseManager;
import com.jalrovex.supernova.dataaccess.ISendable;
import com.jalrovex.supernova.logging.LogLevel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang.ArrayUtils;

public class RDMMessage implements ISendable {

    private JalroVexTransmitter host;
    private int universe;
    private short[] recipientReceiver = null;

    @Override
    public JalroVexTransmitter getHost() {
        return this.host;
    }

    @Override
    public int getUniverse() {
        return this.universe;
    }

    @Override
    public void setHost(JalroVexTransmitter transmitter) {
        this.host = transmitter;
    }

    @Override
    public void setUniverse(int universe) {
        this.universe = universe;
    }

    public void setRecipientReceiver(JalroVexReceiver device) {
        // The recipient UID is used only if it has exactly six entries when the stream is built.
        this.recipientReceiver = device.getRadioDeviceUid();
    }

    public void setRecipientReceiver(short[] broadcastUid) {
        this.recipientReceiver = broadcastUid;
    }

    private void setRecipient(ArrayList<Short> byteArray) {
        // A missing UID, or one of any other length, adds nothing. The stream then begins with the
        // start code.
        if (recipientReceiver != null && recipientReceiver.length == 6) {
            short[] uid = recipientReceiver;
            int i = 0;
            // prepend the recipient UID in reversed byte order
            for (int j = 5; j >= 0; j--) {
                // Inserting at a rising index while reading the UID from its end puts uid[5] first
                // and uid[0] sixth, all ahead of the existing entries.
                byteArray.add(i++, (Short) uid[j]);
            }
        }
    }

    public enum SlotDescriptor {

        START_CODE,
        SUB_START_CODE,
        MESSAGE_LENGTH,
        DESTINATION_UID,
        SOURCE_UID,
        TRANSACTION_NUMBER,
        RESPONSE_TYPE,
        MESSAGE_COUNT,
        SUB_DEVICE,
        COMMAND_CLASS,
        PARAMETER_ID,
        PARAMETER_DATA_LENGTH,
        PARAMETER_DATA,
        CHECKSUM_HIGH, CHECKSUM_LOW

    }
    protected final RdmParameters.StartCode startCode = RdmParameters.StartCode.SC_RDM;
    protected final RdmParameters.SubStartCode subStartCode = RdmParameters.SubStartCode.SC_SUB_MESSAGE;
    /**
     * Iteration order is wire order. Replacing an existing slot keeps its place, while a key not
     * added in the constructor, such as MESSAGE_LENGTH or a checksum slot, is appended after
     * PARAMETER_DATA.
     */
    protected LinkedHashMap<SlotDescriptor, Object> parameterList = new LinkedHashMap<SlotDescriptor, Object>();

    public RDMMessage() {
        parameterList.put(SlotDescriptor.START_CODE, startCode);
        parameterList.put(SlotDescriptor.SUB_START_CODE, subStartCode);
        // Single-null arrays act as empty placeholders, because fillStream skips them until real
        // data replaces them.
        parameterList.put(SlotDescriptor.DESTINATION_UID, new Short[1]);
        parameterList.put(SlotDescriptor.SOURCE_UID, new Short[1]);
        parameterList.put(SlotDescriptor.TRANSACTION_NUMBER, new Short((short) 1));
        parameterList.put(SlotDescriptor.RESPONSE_TYPE, new Short((short) 1));
        parameterList.put(SlotDescriptor.MESSAGE_COUNT, new Short((short) 1));
        parameterList.put(SlotDescriptor.SUB_DEVICE, new Short[1]);
        parameterList.put(SlotDescriptor.COMMAND_CLASS, RdmParameters.RdmCommandClass.GET_COMMAND);
        parameterList.put(SlotDescriptor.PARAMETER_ID, RdmParameters.RdmParameter.BOOT_SOFTWARE_VERSION_ID);
        parameterList.put(SlotDescriptor.PARAMETER_DATA_LENGTH, new Short((short) 1));
        parameterList.put(SlotDescriptor.PARAMETER_DATA, new Short[1]);
    }

    public short[] getStream() {
        ArrayList<Short> byteArray = new ArrayList<Short>();
        for (SlotDescriptor slotDescriptor : parameterList.keySet()) {
            fillArray(byteArray, parameterList.get(slotDescriptor));
        }
        // The length must be inserted before the checksum is taken, so the checksum covers it.
        calculateMessageLength(byteArray);
        calculateCheckSum(byteArray);

        // The recipient is prepended last so that the length slot stays at index 2 while the
        // length is computed.
        setRecipient(byteArray);

        Short[] stream = new Short[byteArray.size()];
        return ArrayUtils.toPrimitive(byteArray.toArray(stream));
    }

    public byte[] getByteStream() {
        short[] shortArray = getStream();
        byte[] byteArray = new byte[shortArray.length];
        for (int i = 0; i < shortArray.length; i++) {
            // Only the low byte of each entry is kept, so 0x1A5 is sent as 0xA5.
            byteArray[i] = (byte) (shortArray[i] & 0xFF);
        }
        return byteArray;
    }

    private void calculateMessageLength(ArrayList<Short> byteArray) {
        int len = byteArray.size();
        // For example, if the slots fill 23 entries, the value 24 goes in at index 2, right after
        // the two start codes.
        len++; //include the length slot itself
        byteArray.add(2, (short) len);
    }

    private void calculateCheckSum(ArrayList<Short> byteArray) {
        short checkSum = 0;
        for (Short b : byteArray) {
            int a = (int) b;
            // Only the low byte of each entry is summed, and the total wraps at 16 bits. For
            // example, entries 0xCC, 0x01 and 0x18 sum to 0xE5.
            checkSum = (short) (checkSum + (a & 0xFF));
        }

        Short[] checkSums = Utils.intToShortArray((int) checkSum);
        for (Short b : checkSums) {
            byteArray.add(b);
        }

    }

    /**
     * A null, or a slot object of any other type, adds nothing to the stream.
     */
    private void fillArray(ArrayList<Short> array, Object o) {
        if (o instanceof String) {
            fillStream(array, (String) o);
        } else if (o instanceof Short) {
            fillStream(array, (Short) o);
        } else if (o instanceof Short[]) {
            fillStream(array, (Short[]) o);
        } else if (o instanceof short[]) {
            fillStream(array, (short[]) o);
        } else if (o instanceof Enum) {
            try {
                // Enum slots are expanded by calling their getValue through reflection. If that
                // call fails, the failure is logged and the slot adds nothing.
                Method m = o.getClass().getMethod("getValue", null);
                Object ret = m.invoke(o, null);
                if (ret instanceof String) {
                    fillStream(array, (String) ret);
                } else if (ret instanceof Short) {
                    fillStream(array, (Short) ret);
                } else if (ret instanceof Short[]) {
                    fillStream(array, (Short[]) ret);
                } else if (o instanceof short[]) {
                    fillStream(array, (short[]) o);
                }
            } catch (IllegalAccessException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            } catch (IllegalArgumentException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            } catch (InvocationTargetException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            } catch (NoSuchMethodException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            } catch (SecurityException ex) {
                DatabaseManager.getInstance().logExceptionToDatabase(ex, LogLevel.Debug);
            }
        }

    }

    private void fillStream(ArrayList<Short> stream, String value) {
        Short[] nstream = Utils.hexStringToShortArray(value);
        if (nstream.length > 1) {
            for (Short b : nstream) {
                stream.add(b);
            }
        } else if (nstream.length < 1) {
            // A string that decodes to no values still occupies one zero entry, so the slot keeps
            // its place in the stream.
            stream.add((short) 0);
        } else {
            stream.add(nstream[0]);
        }
    }

    private void fillStream(ArrayList<Short> stream, Short value) {
        stream.add(value);
    }

    private void fillStream(ArrayList<Short> array, short[] s) {
        if (s.length > 1) {
            for (short sh : s) {
                array.add(sh);
            }
        } else if (s.length == 1) {
            array.add(s[0]);
        }
    }

    private void fillStream(ArrayList<Short> stream, Short[] value) {
        if (value.length > 1) {
            for (Short b : value) {
                stream.add(b);
            }
        } else if (value.length == 1 && value[0] != null) {
            stream.add(value[0]);
        }
    }

    public Object getSlotData(SlotDescriptor slotDesc) {
        Object slotData = parameterList.get(slotDesc);
        return slotData;
    }

    public boolean setSlotData(SlotDescriptor slotDesc, Object data) {

        // This always succeeds and returns true; the data is not checked against the slot it is
        // stored in.
        parameterList.put(slotDesc, (Object) data);
        return true;
    }

    @Override
    public byte[] toByteStream() {
        return getByteStream();
    }

    @Override
    public char getCommand() {
        // Every RDM message reports the same command character, 'R'.
        return 'R';
    }
}
