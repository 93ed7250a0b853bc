package com.jalrovex.supernova.businesslogic.starnet;

import com.jalrovex.supernova.businesslogic.Utils;

import org.apache.commons.lang.ArrayUtils;

/**
 * Implements the StarNet request.
 */
public class StarNetRequest {

  private byte[] buffer;

  /**
   * The array is kept as given and getBuffer returns that same array, so later changes to it alter
   * the request.
   */
  public StarNetRequest(byte[] buffer) {
    this.buffer = buffer;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public int getBufferLength() {
    return buffer.length;
  }

  /**
   * Combines bytes 28 to 31 of the buffer (the transaction code) into a single number.
   */
  public int getTransactionNumber() {
    return Utils.byteArrayToInt(ArrayUtils.subarray(buffer, 28, 32));
  }

  /**
   * Layout: 8-byte identifier (bytes 0 to 7), 3 version bytes (8 to 10), 1 reserved byte (11),
   * 6-byte target UID (12 to 17), 6-byte source UID (18 to 23), 4 reserved bytes, then a 4-byte
   * transaction code. With a four-byte array from intToFourByteArray this makes 32 bytes.
   */
  public static StarNetRequest createNewPollRequest() {
    byte[] sbuf = new byte[0];
    // getBytes uses the platform charset; these ASCII characters give the 8 bytes the identifier
    // needs.
    sbuf = ArrayUtils.addAll(sbuf, StarNetController.STARNET_IDENTIFIER.getBytes()); // "StarNet\0"
    sbuf = ArrayUtils.addAll(sbuf, ArrayUtils.subarray(Utils.intToFourByteArray(2), 1, 4)); // Version 2
    sbuf = ArrayUtils.add(sbuf, (byte)0); // RFU
    sbuf = ArrayUtils.addAll(sbuf, new byte[] {(byte)0x4c, (byte)0x55, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff}); // Target UID
    sbuf = ArrayUtils.addAll(sbuf, StarNetController.myUid); // Source UID
    sbuf = ArrayUtils.addAll(sbuf, new byte[] {0, 0, 0, 0}); // RFU
    sbuf = ArrayUtils.addAll(sbuf, Utils.intToFourByteArray(0)); // Transaction code
    return new StarNetRequest(sbuf);
  }

}
