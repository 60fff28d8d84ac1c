package com.selnotec.common.random;

import java.net.InetAddress;
import java.util.Date;
import java.util.Random;

class UUIDGenerator {
  /**
   * Resolved once, when the class loads.
   */
  private static final byte[] HOST_ADDR = getHostAddress();
  private static final Random RANDOM = new Random();
  private long serialNumber =  RANDOM.nextLong();

  protected UUIDGenerator() {
    // Replaces the value from the field initializer with a second random draw.
    serialNumber = RANDOM.nextLong();
  }

  private static byte[] getHostAddress() {
    try {
      return InetAddress.getLocalHost().getAddress();
    } catch (Exception ex) {
      // Four bytes, so that indexes 0 to 3 used in newId stay valid when the lookup fails.
      return new byte[4];
    }
  }

  public synchronized byte[] newId() {

    byte[] bytes = new byte[16];

    long timeStamp = (new Date().getTime() + 12219292800000L) * 10L;
    // The increment runs under the method's lock, so concurrent calls on one instance get distinct
    // values. Only the low 14 bits are used, so they repeat every 16384 calls.
    long clock = serialNumber += 1;


    // marshall into a byte array using the version 1 UUID layout of RFC 4122:
    //
    // - The first 4 octets contain time_low
    // - The following 2 octets contain time_mid
    // - The following 2 octets contain time_hi_and_version
    // - The following 2 octets contain clock_seq_hi_and_reserved and clock_seq_low
    // - The following 6 octets contain the node identifier
    bytes[0] = (byte) ((timeStamp >> 24) & 0xFF);
    bytes[1] = (byte) ((timeStamp >> 16) & 0xFF);
    bytes[2] = (byte) ((timeStamp >> 8) & 0xFF);
    bytes[3] = (byte) (timeStamp & 0xFF);
    int timeMid = (int) ((timeStamp >> 32) & 0xFFFF);
    bytes[4] = (byte) ((timeMid >> 8) & 0xFF);
    bytes[5] = (byte) (timeMid & 0xFF);
    // Keeps timestamp bits 48 to 59 and sets the version nibble to 1 via 0x1000.
    int timeHi = (int) ((timeStamp >> 48) & 0x0FFF) | 0x1000;
    bytes[6] = (byte) ((timeHi >> 8) & 0xFF);
    bytes[7] = (byte) (timeHi & 0xFF);
    // Takes clock bits 8 to 13 and sets the top bit for the variant. Example: clock 0x1234 gives
    // (0x1200 >> 8) | 0x80 = 0x92.
    long f = ((clock & 0x3F00) >> 8) | 0x80;
    bytes[8] = (byte) (f & 0xFF);
    f = (clock & 0xFF);
    bytes[9] = (byte) (f & 0xFF);

    bytes[10] = HOST_ADDR[0];
    bytes[11] = HOST_ADDR[1];
    bytes[12] = HOST_ADDR[2];
    bytes[13] = HOST_ADDR[3];
    // The last two node bytes are always 0 and 1.
    bytes[14] = 0;
    bytes[15] = 1;

    return bytes;
  }
}
