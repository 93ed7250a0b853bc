package com.jalrovex.supernova.dataaccess;

import com.jalrovex.supernova.businessentities.RDMMessage;
import com.jalrovex.supernova.businesslogic.RdmParameters;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

/**
 * Simulates a master device answering on the loopback interface with a fixed sequence of canned responses.
 */
public class MasterDummy extends Thread {

    /**
     * Checked before each receive; once it is false the loop exits and try-with-resources closes
     * the socket.
     */
    private boolean active = true;

    @Override
    public void run() {
        // Used as the switch index and incremented only after a successful send, so a packet whose
        // receive or send throws leaves the count unchanged and the next packet gets the same
        // reply.
        int repliesSent = 0;
        try (DatagramSocket socket = new DatagramSocket(50001)) {
            while (active) {
                // Listen for input

                // Create a DatagramPacket for receiving packets
                byte[] rbuf = new byte[300];
                // The received bytes are never read, so the 300-byte buffer only needs to accept
                // the datagram, and longer ones are truncated without effect.
                DatagramPacket packet = new DatagramPacket(rbuf, rbuf.length);
                try {
                    // Receive a DatagramPacket (server side)
                    socket.receive(packet);

                    //Now send out a response
                    short[] slots = null;

                    // All canned arrays are rebuilt on every pass; the two radio arrays differ
                    // only in their eighth element, and the two discovery arrays differ in their
                    // second and last elements.
                    short[] radioDiscoveryResponse = {0x2A, 0x00, 0x01, 0x01, 0x08, 0x00, 0x64, 0x01, 0x4C, 0x55, 0xFF, 0xFF, 0xFF, 0xFD};

                    short[] radioMuteResponse = {0x2A, 0x00, 0x01, 0x01, 0x08, 0x00, 0x64, 0x03, 0x4C, 0x55, 0xFF, 0xFF, 0xFF, 0xFD};

                    short[] discoveryResponse1 = {0x2A, 0x00, 0x01, 0x01, 0x0A, 0x00, 0x64, 0x04, 0x57, 0x59, 0x00, 0x08, 0x13, 0x6B, 0x01, 0x36};
                    short[] discoveryResponse2 = {0x2A, 0x01, 0x01, 0x01, 0x0A, 0x00, 0x64, 0x04, 0x57, 0x59, 0x00, 0x08, 0x13, 0x6B, 0x01, 0x35};

                    // Unlike the literal arrays, this reply is assembled slot by slot through
                    // RDMMessage and then flattened with getStream.
                    RDMMessage muteResponse2 = new RDMMessage();
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.DESTINATION_UID, new Short[] {0x4C, 0x55, 0xFF, 0xFF, 0xFF, 0xFE});
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.SOURCE_UID, new Short[] {0x57, 0x59, 0x00, 0x08, 0x13, 0x6B});
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.RESPONSE_TYPE, new Short((short) 1));
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.TRANSACTION_NUMBER, (short) 0);
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.MESSAGE_COUNT, (short) 1);
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.SUB_DEVICE, new Short[] {0x00, 0x00});
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.COMMAND_CLASS, RdmParameters.RdmCommandClass.DISCOVERY_COMMAND);
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.PARAMETER_ID, RdmParameters.RdmParameter.DISC_MUTE);
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.PARAMETER_DATA_LENGTH, (short) 2);
                    muteResponse2.setSlotData(RDMMessage.SlotDescriptor.PARAMETER_DATA, new Short[] {0x00, 0x00});

                    short[] base2 = muteResponse2.getStream();
                    // Seven-element header that goes in front of the RDM stream, so response7 is 7
                    // elements longer than base2.
                    short[] base = {0x2A, 0x00, 0x01, 0x01, 0x1D, 0x00, 0x52};

                    // addAll returns a new array holding all of base followed by all of base2.
                    short[] response7 = ArrayUtils.addAll(base, base2);


                    // The reply depends only on how many packets came before, not on what was
                    // received. Cases 2, 4, 7 and 8, and every packet after them, send an empty
                    // datagram.
                    switch (repliesSent) {
                        case 0:
                            //Discover radio
                            slots = radioDiscoveryResponse;
                            break;
                        case 1:
                            //Mute radio
                            slots = radioMuteResponse;
                            break;
                        case 2:
                            slots = new short[] {};
                            break;
                        case 3:
                            //Discover one device
                            slots = discoveryResponse2;
                            break;
                        case 4:
                            slots = new short[] {};
                            break;
                        case 5:
                            slots = discoveryResponse1;
                            break;
                        case 6:
                            slots = response7;
                            break;
                        case 7:
                            slots = new short[] {};
                            break;
                        case 8:
                        default:
                            slots = new short[] {};
                            break;
                    }

                    // Each short is narrowed to its low 8 bits, so 0xFF becomes the byte -1 and is
                    // still sent as 0xFF; any higher bits would be dropped.
                    byte[] bSlots = new byte[slots.length];
                    for (int i = 0; i < slots.length; i++) {
                        bSlots[i] = (byte) slots[i];
                    }

                    DatagramPacket spacket = new DatagramPacket(bSlots, bSlots.length,
                            InetAddress.getByName("127.0.0.1"), 50000);
                    socket.send(spacket);
                    repliesSent++;

                } catch (IOException ex) {
                    // Only this packet is lost, and the while loop goes back to receive.
                    Logger.getLogger(MasterDummy.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SocketException ex) {
            // Raised when the socket on port 50001 cannot be opened, for example because the port
            // is already bound; the thread then ends without sending anything.
            Logger.getLogger(MasterDummy.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
