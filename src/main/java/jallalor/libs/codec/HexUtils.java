/*
 * Turns bytes into lowercase hex and back; malformed hex, such as an odd length or a non-hex
 * character, raises IllegalArgumentException.
 */
package jallalor.libs.codec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * 字节与十六进制字符串互转
 */
public class HexUtils {

  public static String byte2hex(byte[] bytes) {
    return Hex.encodeHexString(bytes);
  }

  public static byte[] hex2byte(String hex) {
    try {
      return Hex.decodeHex(hex);
    } catch (DecoderException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
