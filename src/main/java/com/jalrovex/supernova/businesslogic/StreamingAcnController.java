package com.jalrovex.supernova.businesslogic;

import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.ManagementProtocol;
import com.jalrovex.supernova.businessentities.protocol.acn.E131;
import com.jalrovex.supernova.businessentities.protocol.acn.StreamingAcnMessage;
import com.jalrovex.supernova.logging.LevelLogger;
import com.jalrovex.supernova.userinterface.components.StreamingAcnChannelAdjustmentPanel;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ArrayUtils;

/**
 * Singleton that sends DMX frames as streaming ACN packets to a multicast group chosen from the
 * transmitter's port universe. It also plays the stored cue on a background task.
 */
public class StreamingAcnController implements E131, ChangeListener {

    /**
     * Static and shared. The background task iterates and prunes it while addToCue and clearQueue
     * change it from other threads.
     */
    private static ArrayList<StreamingAcnMessage> cue = new ArrayList<StreamingAcnMessage>();
    private static StreamingAcnController instance = null;
    private volatile boolean isCuePlaying = false;
    private boolean isCuePaused = false;
    private short transactionNumber = 0x00;
    private MulticastSocket multicastSocket = null;
    private InetAddress multicastGroup = null;
    /**
     * The first two address bytes stay fixed; initialize overwrites the last two each time it
     * runs.
     */
    private short[] multicastAddressBytes = {0xef, 0xff, 0x00, 0x00};
    /**
     * Destination port of every packet; the socket itself is bound to a different local port.
     */
    private static final int MULTICAST_PORT = 5568;
    private boolean isInitialized = false;
    private long lastPacketSentTime = 0;
    private static final int MINIMUM_TIME_BETWEEN_PACKETS = 100; //milliseconds
    private byte[] lastSentDmxFrame = new byte[16];
    private StreamingAcnTask task = null;
    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private static File acnQueueFile;
    private static String acnQueueFileName = "acn.queue";
    private JalroVexTransmitter transmitter;
    private int universe;

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * StreamingAcnController is a Singleton class, this method will retrieve a
     * reference to that singleton
     *
     * @return StreamingAcnController object
     */
    public static StreamingAcnController getInstance() {
        if (instance == null) {
            instance = new StreamingAcnController();
        }
        return instance;
    }

    /**
     * If the socket cannot be opened, the error is only logged and the background task is never
     * started.
     */
    private StreamingAcnController() {
        try {
            // Local port 5568 + 5568 = 11136, distinct from the destination port.
            multicastSocket = new MulticastSocket(5568 + 5568);
            task = new StreamingAcnTask();
           // The task starts at once and polls the cue even before initialize has been called.
           TaskExecutor.execute(task);
        } catch (IOException ex) {
            Logger.getLogger(StreamingAcnController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the next transaction number in the sequence, wrapping back to 0
     *
     * @return next transaction sequence number
     */
    private short getTransactionNumber() {
        // Successive calls yield 1, 2, … 255, then 0, then 1 again.
        if (transactionNumber >= 0xFF) {
            transactionNumber = 0x00;
        } else {
            transactionNumber++;
        }
        return transactionNumber;
    }

    /**
     * Indicates whether the stored cues of ACN messages are playing
     *
     * @return true if cue is playing ACN messages
     */
    public boolean isCuePlaying() {
        return isCuePlaying;
    }

    /**
     * These only set the flag the background loop polls. The loop checks it before each message it
     * sends, so a stop is seen within about a second.
     */
    public void startCue() {
        isCuePlaying = true;
    }

    public void stopCue() {
        isCuePlaying = false;
    }

    public void pauseCue() {
        isCuePlaying = false;
    }

    public void unPauseCue() {
        isCuePlaying = true;
    }

    /**
     * Turns off/de-initializes the controller, readies object for another/new
     * initialization
     *
     * @exception java.io.IOException in the case UDP multicast socket
     * operations may not be accessible from the source where deInitialization
     * is called
     */
    public void deInitialize() throws IOException {
        // Only the group is left; the socket stays open so a later initialize can join again.
        if (isInitialized) {
            multicastSocket.leaveGroup(multicastGroup);
            isInitialized = false;
        }
    }

    /**
     * Initializes the controller. If the controller is currently initialized it
     * is de-initialized first.
     *
     * @param transmitter JalroVexTransmitter to send ACN messages to
     * @param universe Port on transmitter from which to send a stream
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException in the case UDP multicast socket operations
     * may not be accessible from the source where initialization is called
     */
    public void initialize(JalroVexTransmitter transmitter, int universe) throws UnknownHostException, IOException {

        // Re-initializing always leaves the old group first. With a null transmitter the
        // controller then stays uninitialized and keeps its previous transmitter.
        if (isInitialized) {
            deInitialize();
        }
        if (!isInitialized && transmitter != null) {
            this.transmitter = transmitter;
            this.universe = universe;
            short portUniverse = 0;
           // Any universe other than 1 or 2 leaves portUniverse at 0.
           switch(universe) {
                case 1:
                    portUniverse = (short) transmitter.getUniverseForPort(0);
                    break;
                case 2:
                    portUniverse = (short) transmitter.getUniverseForPort(1);
                    break;
            }



            /*
             * Calculate the multicast destination IP address
             */
            byte[] sa = Utils.shortToByteArray((short) (portUniverse + 1));
            multicastAddressBytes[2] = (short) sa[0];
            multicastAddressBytes[3] = (short) sa[1];

            multicastGroup = InetAddress.getByAddress(Utils.shortArrayToByteArray(multicastAddressBytes, 0, multicastAddressBytes.length));
            multicastSocket.joinGroup(multicastGroup);

            isInitialized = true;
        }
    }

    /**
     * Immediately sends ACN message over the configured UDP interface
     *
     * @param acnMessage ACN message to send
     * @param theTransmitter JalroVexTransmitter to send ACN message to
     * @param theUniverse Port on transmitter to send ACN message to
     */
    public void sendAcnMessage(byte[] acnMessage, JalroVexTransmitter theTransmitter, int theUniverse) {

        // Once initialized, theTransmitter and theUniverse are ignored and the packet goes to the
        // group set up earlier. If initialization fails, the error is only logged and sending is
        // still attempted.
        if (!isInitialized) {
            try {
                initialize(theTransmitter, theUniverse);

            } catch (UnknownHostException ex) {
                Logger.getLogger(StreamingAcnController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(StreamingAcnController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        DatagramPacket sendPacket =
                new DatagramPacket(acnMessage, acnMessage.length, multicastGroup, MULTICAST_PORT);
        try {
            multicastSocket.send(sendPacket);
        } catch (IOException ex) {
            Logger.getLogger(StreamingAcnController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void send(short[] dmxFrame, JalroVexTransmitter theTransmitter, int theUniverse) {
        // Frames of any other length are dropped without notice.
        if (dmxFrame.length == 513) {
            short[] shortAcnMessage = buildAcnMessage(dmxFrame);
            byte[] acnMessage = Utils.shortArrayToByteArray(shortAcnMessage, 0, shortAcnMessage.length);
            sendAcnMessage(acnMessage, theTransmitter, theUniverse);
        }
    }

    /**
     * Builds a highest byte/lowest byte flag/length pair
     *
     * @param frame Current frame for which flags and length are setup
     * @param pos Position in the frame from which the length is counted
     * @return Short array of flags and length MSB/LSB
     */
    private short[] setFlagsAndLength(short[] frame, int pos) {
        short length = (short) (frame.length - pos);
        byte upperLength = (byte) (0x07 | (length >> 0x03));
        byte lowerLength = (byte) length;
        return new short[]{(short) upperLength, (short) lowerLength};
    }

    /**
     * Builds an ACN messages from a DMX frame, ready for sending
     *
     * @param dmxFrame Short array representing DMX frame to build an ACN message
     * for
     * @return ACN message represented by a short array
     */
    public short[] buildAcnMessage(short[] dmxFrame) {

        // Requires initialize to have run with a non-null transmitter, whose protocol on the
        // initialized port picks the layout. If neither layout matches, an empty array is returned.
        short[] streamingAcnFrame = new short[0];
        
        if (transmitter.getProtocolForPort(universe - 1).equals(ManagementProtocol.Protocol.StreamingACNStandard)){
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerPreambleSize);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerPostAmbleSize);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerAcnPacketIdentifier);
            // The flags/length pairs in this branch are fixed constants that fit only this exact
            // header size and a 513-value frame. Changing any field size means recomputing them.
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x72, 0x6E});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerVector);
            short[] uid = transmitter.getRadioDeviceUid(universe);
            short[] cid = (short[]) ArrayUtils.addAll(uid, uid);
            // cid ends up as the UID followed by ten zero values.
            cid = (short[]) ArrayUtils.addAll(uid, new short[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, cid);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x72, 0x58});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, FramingLayerVector);
            byte[] sourceName = transmitter.getDeviceModelLabel().getBytes();
            // The name is zero-padded to 64 bytes, and a longer label throws
            // NegativeArraySizeException. getBytes uses the platform default charset, so the byte
            // count can exceed the character count.
            int sourceNameZeroes = 64 - sourceName.length;
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, Utils.byteArrayToShortArray(sourceName));
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[sourceNameZeroes]);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{200});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x00, 0x00});

            //Transaction Number
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{getTransactionNumber()});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x00});
            //Universe
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{(short)((transmitter.getUniverseForPort(universe - 1) + 1) >> 8), (short)((transmitter.getUniverseForPort(universe - 1) + 1) & 0xFF)});
            //DMP layer flags and length
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x72, 0x0b});
            //DMP layer vector
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, DmpLayerVector);
            // DMP Layer Address Type and Data Type
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, DmpLayerAddressTypeAndDataType);
            //DMP Layer First Property Address
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, DmpLayerFirstPropertyAddress);
            //DMP Layer Address Increment
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, DmpLayerAddressIncrement);
            //DMP Layer Property Value Count
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x02, 0x01});

            //Concat DMX Frame data
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, dmxFrame);

        } else if (transmitter.getProtocolForPort(universe - 1).equals(ManagementProtocol.Protocol.StreamingACNDraft)) {
                     
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerPreambleSize);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerPostAmbleSize);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerAcnPacketIdentifier);
            // The flags/length pairs here are also fixed constants, sized for this shorter layout.
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x72, 0x4A});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, RootLayerVectorDraft);
            short[] uid = transmitter.getRadioDeviceUid(universe);
            short[] cid = (short[]) ArrayUtils.addAll(uid, uid);
            cid = (short[]) ArrayUtils.addAll(uid, new short[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, cid);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x72, 0x34});
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, FramingLayerVector);
            byte[] sourceName = transmitter.getDeviceModelLabel().getBytes();
            // This layout pads the name to 32 bytes; a longer label throws
            // NegativeArraySizeException.
            int sourceNameZeroes = 32 - sourceName.length;
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, Utils.byteArrayToShortArray(sourceName));
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[sourceNameZeroes]);
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{200});

            //Transaction Number
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{getTransactionNumber()});
            //Universe
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{(short)((transmitter.getUniverseForPort(universe - 1) + 1) >> 8), (short)((transmitter.getUniverseForPort(universe - 1) + 1) & 0xFF)});
            //DMP layer flags and length
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x72, 0x0a});
            //DMP layer vector
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, DmpLayerVector);
            // DMP Layer Address Type and Data Type
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, DmpLayerAddressTypeAndDataType);
            //First Property Address, 0x0000 is default
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x00, 0x00});
            //Address Increment
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, DmpLayerAddressIncrement);
            //DMP Layer Property Value Count -> 512 in Draft vs 513 in Standard
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, new short[]{0x02, 0x00});

            //Concat DMX Frame data
            streamingAcnFrame = (short[]) ArrayUtils.addAll(streamingAcnFrame, ArrayUtils.subarray(dmxFrame, 1, dmxFrame.length));

        } 
        return streamingAcnFrame;
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        if (e.getSource() instanceof StreamingAcnChannelAdjustmentPanel) {
            StreamingAcnChannelAdjustmentPanel adjustingPanel = (StreamingAcnChannelAdjustmentPanel) e.getSource();
        }
    }

    /**
     * Listeners run on the caller's thread, with the added message as the event source.
     */
    public void addToCue(StreamingAcnMessage message) {
        synchronized (cue) {
            cue.add(message);
        }
        for (ChangeListener listener : listeners) {
            listener.stateChanged(new ChangeEvent(message));
        }
    }

    /**
     * Returns a copy of the cue, taken under its lock.
     */
    public ArrayList<StreamingAcnMessage> getCueList() {
        synchronized (cue) {
            return new ArrayList<StreamingAcnMessage>(cue);
        }
    }
    private volatile boolean clearQueue = false;

    /**
     * clear the entire queue
     */
    public void clearQueue() {
        // Only sets a flag. The cue is emptied at the end of the background loop's next pass, and
        // passes run only while the cue is playing.
        clearQueue = true;
    }

    /**
     * Class private to the StreamingAcnController class which implements a long
     * running background task that manages sending the streaming ACN frames.
     */
    private class StreamingAcnTask extends SwingWorker<Object, Void> {

        private volatile boolean running = true;
        private ArrayList<Integer> messagesToRemove = new ArrayList<Integer>();
        private StreamingAcnMessage lastSentQueuedMessage = null;

        public void stop() {
            running = false;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // While the cue is stopped, the flag is checked once a second.
            while (running) {
                while (isCuePlaying) {
                    try {
                        ArrayList<StreamingAcnMessage> snapshot = getCueList();
                        for (StreamingAcnMessage message : snapshot) {
                            if (!isCuePlaying) {
                                break;
                            }
                            // A triggered message is resent once a second while the cue plays and
                            // its trigger holds, which blocks the rest of the pass. After release it
                            // waits the configured delay, then resends the last scheduled message.
                            if (message.getOccurance().equals(StreamingAcnMessage.Occurance.Triggered)) {
                                boolean sleep = false;
                                while (isCuePlaying && message.isTriggered()) {
                                    message.sendFadeTime(transmitter, universe);
                                    short[] acnFrame = buildAcnMessage(message.getDmxStream());
                                    byte[] acnMessage = Utils.shortArrayToByteArray(acnFrame, 0, acnFrame.length);

                                    sendAcnMessage(acnMessage, transmitter, universe);
                                    LevelLogger.logFrame(Utils.shortArrayToByteArray(message.getDmxStream(), 0, message.getDmxStream().length));
                                    Thread.sleep(1000);
                                    sleep = true;
                                }
                                if (sleep) {
                                    long end = System.currentTimeMillis() + message.getMillisecondsToSleepAfterSensorIsInactive();
                                    while (isCuePlaying && System.currentTimeMillis() < end) {
                                        Thread.sleep(100);
                                    }
                                    sleep = false;
                                }
                                if (lastSentQueuedMessage != null && isCuePlaying) {
                                    lastSentQueuedMessage.sendFadeTime(transmitter, universe);
                                    short[] acnFrame = buildAcnMessage(lastSentQueuedMessage.getDmxStream());
                                    byte[] acnMessage = Utils.shortArrayToByteArray(acnFrame, 0, acnFrame.length);
                                    LevelLogger.logFrame(Utils.shortArrayToByteArray(lastSentQueuedMessage.getDmxStream(),0,lastSentQueuedMessage.getDmxStream().length));
                                    sendAcnMessage(acnMessage, transmitter, universe);
                                }
                                // Triggered messages never reach the time check below.
                                continue;
                            }
                            if (message.getTimeToSend() <= System.currentTimeMillis()) {
                                message.sendFadeTime(transmitter, universe);
                                short[] acnFrame = buildAcnMessage(message.getDmxStream());
                                byte[] acnMessage = Utils.shortArrayToByteArray(acnFrame, 0, acnFrame.length);
                                LevelLogger.logFrame(Utils.shortArrayToByteArray(message.getDmxStream(), 0, message.getDmxStream().length));
                                sendAcnMessage(acnMessage, transmitter, universe);
                                // The next due time counts from the moment of sending, not from
                                // the old due time, so a late send shifts all later ones.
                                GregorianCalendar newTimeToSend = new GregorianCalendar();
                                if (message.getOccurance().equals(StreamingAcnMessage.Occurance.Once)) {
                                    // Removal waits until after the loop, because removing during
                                    // the for-each would break the iteration.
                                    messagesToRemove.add(snapshot.indexOf(message));
                                } else if (message.getOccurance().equals(StreamingAcnMessage.Occurance.Hourly)) {
                                    newTimeToSend.add(GregorianCalendar.HOUR_OF_DAY, 1);
                                } else if (message.getOccurance().equals(StreamingAcnMessage.Occurance.Daily)) {
                                    newTimeToSend.add(GregorianCalendar.DAY_OF_MONTH, 1);
                                } else if (message.getOccurance().equals(StreamingAcnMessage.Occurance.Weekly)) {
                                    newTimeToSend.add(GregorianCalendar.WEEK_OF_YEAR, 1);
                                } else if (message.getOccurance().equals(StreamingAcnMessage.Occurance.Minutely)) {
                                    // An occurrence matching none of these gets its time set to
                                    // now, so it is due again on the next pass.
                                    newTimeToSend.add(GregorianCalendar.MINUTE, 1);
                                }
                                lastSentQueuedMessage = message;
                                message.setTimeToSend(newTimeToSend.getTimeInMillis());
                                continue;
                            } else {
                                // Each message not yet due resends the last scheduled frame, so
                                // the stream keeps flowing between scheduled sends.
                                if (lastSentQueuedMessage != null) {
                                    short[] acnFrame = buildAcnMessage(lastSentQueuedMessage.getDmxStream());
                                    byte[] acnMessage = Utils.shortArrayToByteArray(acnFrame, 0, acnFrame.length);
                                    LevelLogger.logFrame(Utils.shortArrayToByteArray(lastSentQueuedMessage.getDmxStream(),0,lastSentQueuedMessage.getDmxStream().length));
                                    sendAcnMessage(acnMessage, transmitter, universe);
                                }
                            }
                        }
                        synchronized (cue) {
                            // Remove from the highest index down so earlier removals don't shift later indices
                            for (int j = messagesToRemove.size() - 1; j >= 0; j--) {
                                cue.remove((int) messagesToRemove.get(j));
                            }
                            // Clearing comes after the index removals so those indices still point at
                            // the right entries.
                            if (clearQueue) {
                                cue.clear();
                                clearQueue = false;
                            }
                        }
                        messagesToRemove.clear();
                        // One pass per second.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        System.err.println(e.getMessage());
                        messagesToRemove.clear();
                    }
                }
                Thread.sleep(1000);
            }
            return null;
        }
    }
}
