/*
 * Builds the byte frames for commands sent to one node, each addressed by that node's UID, and
 * hands them to the sending layer through ISendable. Every static factory follows one pattern.
 * Byte 0 is 'N', bytes 1 to 6 hold the six-entry UID in reverse order, byte 7 is the command code,
 * and any parameters follow from byte 8. The factory then wraps the array in a NodeMessage and
 * sets the transmitter and universe, which getHost and getUniverse report alongside toByteStream.
 * Frames 0x92 and 0x93 together carry one protocol setting: the first holds the universe's low 16
 * bits and the second its next 16.
 */
package com.jalrovex.supernova.businessentities;

import com.jalrovex.supernova.dataaccess.ISendable;
import com.jalrovex.supernova.userinterface.components.RadioDeviceHudPanel;

import java.net.InetAddress;

import org.apache.commons.lang.ArrayUtils;

/**
 * Knows the bytestream format for a variety of predefined node-related
 * messages.
 */
public class NodeMessage extends RadioMessage implements ISendable {

	/**
	 * Transmitter the frame goes out through; every factory sets it right after construction, and
	 * it stays null when only the constructor is used.
	 */
	private JalroVexTransmitter host;
	/**
	 * Universe reported through getUniverse; like host, it is set by every factory and stays 0
	 * after the constructor alone.
	 */
	private int universe;
	/**
	 * Complete frame that toByteStream hands out as is; it is the array passed to the constructor,
	 * so later changes to that array change what is sent.
	 */
	private byte[] byteStream;

	/**
	 * Stores the frame without checking or copying it and leaves host and universe unset, which is
	 * why each factory calls setHost and setUniverse straight after.
	 */
	public NodeMessage(byte[] byteStream) {
		this.byteStream = byteStream;
	}
	

	/**
	 * Produces a 9-byte frame: 'N', the reversed UID, command 0x01, then 1 when state is true or 0
	 * when it is false.
	 */
	public static NodeMessage getIdentifyMessage(short[] uid, boolean state, JalroVexTransmitter transmitter, int universe) {

		// The length uid.length + 3 only reaches index 8 when the UID has six entries, the size
		// every factory relies on, since index 7 and the starting index j = 5 are fixed.
		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			// i counts up while j counts down, so for uid {a, b, c, d, e, f} bytes 1 to 6 become
			// f, e, d, c, b, a; each short keeps only its low 8 bits, so 0x01A3 is sent as 0xA3.
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x01;
		stream[8] = (byte) (state ? 0x01 : 0x00);

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/**
	 * Byte constants of the same type as the manufacturerOrDeviceId parameter of
	 * getRdmBindingUidMessage, which writes its value unchanged at index 8.
	 */
	public static final byte MANUFACTURER_ID = 0x01;
	public static final byte DEVICE_ID = 0x00;

	/**
	 * Eight-byte query with no parameter, only command 0xA3 at index 7.
	 */
	public static NodeMessage getChipFirmwareStatusMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0xA3;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	public static NodeMessage getChipFirmwareBlockMessage(
		  short[] uid, JalroVexTransmitter transmitter, int universe, byte[] firmwareData) {

		// The firmware bytes follow the 8-byte header unchanged, so a 64-byte block gives a
		// 72-byte frame; an empty block leaves just the header.
		byte[] stream = new byte[uid.length + 2 + firmwareData.length];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0xA4;
		int j = 8;
		for (byte b : firmwareData) {
			stream[j++] = b;
		}

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/**
	 * Command 0x24 with one parameter byte at index 8, taken as given.
	 */
	static NodeMessage getRdmBindingUidMessage(short[] uid, JalroVexTransmitter transmitter, int universe, byte manufacturerOrDeviceId) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x24;
		stream[8] = (byte) manufacturerOrDeviceId;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/**
	 * state is narrowed to its low byte at index 8, so 1 is sent as 0x01 and 256 as 0x00.
	 */
	static NodeMessage getSetDisplayOffMessage(
		  short[] uid, int state, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x0B;
		stream[8] = (byte) state;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/**
	 * Like the other parameterless queries here, this differs from them only in the code at index
	 * 7, 0x03 in this case.
	 */
	static NodeMessage getProductIdMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x03;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	static NodeMessage getIsDisplayOffMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x0a;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/**
	 * index is narrowed to one byte at index 8, so values above 255 wrap; 257 becomes 0x01.
	 */
	static NodeMessage getManufacturerLabelMessage(short[] uid, int index, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x07;
		stream[8] = (byte) index;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	static NodeMessage getDeviceModelLabelMessage(short[] uid, int index, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x06;
		stream[8] = (byte) index;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	static NodeMessage getSoftwareVersionMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x04;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getBootSoftwareVersionMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x05;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getDeviceHoursMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x08;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getPowerCyclesMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x09;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getLogoutMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x0C;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getRdmIsBlocked(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x22;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	/**
	 * Unlike the getter with code 0x22, this writes code 0x23 and one state byte.
	 */
	static NodeMessage setRdmIsBlocked(
		  short[] uid, JalroVexTransmitter transmitter, int universe, JalroVexReceiver.RdmState state) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x23;
		// The byte is the enum constant's ordinal, so reordering the RdmState constants changes
		// what value is sent for the same state.
		stream[8] = (byte) state.ordinal();

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getCurrentFlexMode(short[] uid, JalroVexTransmitter transmitter, int universe) {
		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x0F;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	static NodeMessage setCurrentFlexMode(
		  JalroVexReceiver.FlexMode newFlexMode, short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x10;
		// Sends the mode's own getValue result, not its ordinal, so this byte does not depend on
		// the declaration order of FlexMode.
		stream[8] = (byte) newFlexMode.getValue();

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/**
	 * The frame starts as the 8-byte header and grows by reassignment: address bytes, mask bytes,
	 * then one DHCP flag. With IPv4 addresses that is 8 + 4 + 4 + 1 = 17 bytes.
	 */
	static NodeMessage setIpSettings(
		  short[] uid, JalroVexTransmitter transmitter, int universe, InetAddress ipAddress, InetAddress subNet, boolean dhcpEnabled) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';

		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x91;

		byte[] ipAddressBytes = ipAddress.getAddress();
		ArrayUtils.reverse(ipAddressBytes);
		// ArrayUtils.addAll returns a new array, so stream must be reassigned each time; the
		// header array has no spare room to write into.
		stream = ArrayUtils.addAll(stream, ipAddressBytes);

		byte[] subNetBytes = subNet.getAddress();
		ArrayUtils.reverse(subNetBytes);
		stream = ArrayUtils.addAll(stream, subNetBytes);

		// A single trailing byte, 1 when DHCP is enabled and 0 otherwise.
		stream = ArrayUtils.add(stream, dhcpEnabled ? (byte) 0x01 : (byte) 0x00);

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	static NodeMessage getProtocolSettings(
		  short[] uid, JalroVexTransmitter transmitter, int universe, int port, int settingsLevel) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		// The command byte at index 7 is not fixed here; the caller's settingsLevel supplies it,
		// narrowed to its low byte.
		stream[7] = (byte) settingsLevel;
		stream[8] = (byte) port;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getSupportedFlexModes(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x11;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getIpSettings(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x83;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getSubnetSettings(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x84;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getNumberOfSupportedProtocols(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x85;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getSupportedProtocols(short[] uid, int page, JalroVexTransmitter transmitter, int universe) {
		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x86;
		stream[8] = (byte) page;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/**
	 * Writes a fixed 15-byte block, then appends the destination address, the priority and a
	 * closing zero byte, giving 21 bytes for a 4-byte address. Only bits 15 to 0 of
	 * protocolUniverse travel here; setProtocolSettingsPartTwo carries bits 31 to 16.
	 */
	static NodeMessage setProtocolSettings(
		  short uid[], JalroVexTransmitter transmitter, int universe, int port, ManagementProtocol.Mode mode, ManagementProtocol.Protocol protocol, long protocolUniverse, short subnet, short priority, RadioDeviceHudPanel.eDmxSource sourceIp, short universeIsChannel, InetAddress kiNetDestinationIp) {
		// Create the required byte array
		byte[] stream = new byte[15];

		// Populate the byte array
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x92;
		stream[8] = (byte) port;
		stream[9] = (byte) protocol.getValue();
		stream[10] = (byte) mode.getValue();
		// High byte first: protocolUniverse 0x12345 gives 0x23 at index 11 and 0x45 at index 12,
		// while the leftover 0x1 goes in part two.
		stream[11] = (byte) ((protocolUniverse >> 8) & 0xFF);
		stream[12] = (byte) (protocolUniverse & 0xFF);
		stream[13] = (byte) subnet;
		stream[14] = (byte) universeIsChannel;

		// Destination addresses for KiNet consoles is different
		if (protocol.equals(ManagementProtocol.Protocol.KiNet1)
			  || protocol.equals(ManagementProtocol.Protocol.KiNet2)) {

			// kiNetDestinationIp is only read for KiNet1 and KiNet2; every other protocol takes
			// its address bytes from sourceIp.
			stream = ArrayUtils.addAll(stream, kiNetDestinationIp.getAddress());
		} else {
			stream = ArrayUtils.addAll(stream, sourceIp.getIpAddress());
		}

		// The priority is narrowed to one byte and followed by a fixed zero byte.
		stream = ArrayUtils.add(stream, (byte) priority);
		stream = ArrayUtils.add(stream, (byte) 0);

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	/**
	 * Carries code 0x93, the port and the upper half of protocolUniverse, then zero padding. Of
	 * the remaining parameters, this frame uses only uid, transmitter and universe.
	 */
	static NodeMessage setProtocolSettingsPartTwo(
		  short uid[], JalroVexTransmitter transmitter, int universe, int port, ManagementProtocol.Mode mode, ManagementProtocol.Protocol protocol, long protocolUniverse, short subnet, short priority, RadioDeviceHudPanel.eDmxSource sourceIp, short universeIsChannel, InetAddress kiNetDestinationIp) {
		// Create the required byte array
		byte[] stream = new byte[9];

		// Populate the byte array
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x93;
		stream[8] = (byte) port;

		// Bits 31 to 24 go at index 9 and bits 23 to 16 at index 10, so 0x12345 gives 0x00 then
		// 0x01, completing the split begun in part one.
		stream = ArrayUtils.add(stream, (byte) ((protocolUniverse >> 24) & 0xFF));
		stream = ArrayUtils.add(stream, (byte) ((protocolUniverse >> 16) & 0xFF));

		// Ten zero bytes bring the frame to 9 + 2 + 10 = 21 bytes, the same length as part one
		// with a 4-byte address.
		stream = ArrayUtils.addAll(stream, new byte[10]);

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getDeviceLabelMessage(short[] uid, int index, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 3];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x89;
		stream[8] = (byte) index;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage setDeviceLabelMessage(
		  short[] uid, int index, JalroVexTransmitter transmitter, int universe, char[] characters) {

		// Nine header bytes plus one byte per character, so a 5-character label gives a 14-byte
		// frame.
		byte[] stream = new byte[uid.length + 3 + characters.length];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		stream[7] = (byte) 0x90;
		stream[8] = (byte) index;

		int i = 9;
		for (char c : characters) {

			// Each char keeps only its low 8 bits: 'A' becomes 0x41 and U+00E9 becomes 0xE9, while
			// characters above U+00FF lose their high byte.
			stream[i++] = (byte) c;
		}

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	static NodeMessage getLinkNodesMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x0E;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	static NodeMessage getUnlinkNodesMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}
		stream[7] = (byte) 0x0D;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.jalrovex.supernova.dataaccess.ISendable#getHost() 
	 */
	@Override
	public JalroVexTransmitter getHost() {
		return host;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.jalrovex.supernova.dataaccess.ISendable#getUniverse() 
	 */
	@Override
	public int getUniverse() {
		return universe;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.jalrovex.supernova.dataaccess.ISendable#setHost(com.jalrovex.supernova.businessentities.JalroVexTransmitter) 
	 */
	@Override
	public void setHost(JalroVexTransmitter host) {
		this.host = host;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.jalrovex.supernova.dataaccess.ISendable#setUniverse(int) 
	 */
	@Override
	public void setUniverse(int universe) {
		this.universe = universe;
	}

	static NodeMessage getSignalStrengthMessage(short[] uid, JalroVexTransmitter transmitter, int universe) {

		byte[] stream = new byte[uid.length + 2];
		stream[0] = (byte) 'N';
		// Copy the target UID
		for (int i = 0, j = 5; i < uid.length; i++, j--) {
			stream[i + 1] = (byte) uid[j];
		}

		// Code 0x00 is the value a new byte array already holds at index 7.
		stream[7] = (byte) 0x00;

		NodeMessage message = new NodeMessage(stream);
		message.setHost(transmitter);
		message.setUniverse(universe);

		return message;

	}

	@Override
	public char getCommand() {
		// Matches the 'N' that every factory writes at index 0.
		return 'N';
	}

	@Override
	public byte[] toByteStream() {
		// Returns the stored array itself rather than a copy, so the receiver and this message
		// share it.
		return this.byteStream;
	}

}
