/*
 * Shortens a random UUID to 8 characters drawn from 62 digits and letters.
 */
package jallalor.libs.util;

import java.util.UUID;

public class UUIDUtil {

  private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

  /**
   * 由随机UUID生成8位短串：每4位十六进制映射为一个字母或数字
   */
  public static String generateShortUuid() {
    String uuid = UUID.randomUUID().toString().replace("-", "");
    StringBuilder shortUuid = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      // The 32 hex digits form 8 groups of 4. Each group, 0..65535, is taken modulo 62, so "ffff"
      // gives 65535 % 62 = 1, which is '1'.
      int value = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
      shortUuid.append(CHARS[value % CHARS.length]);
    }
    return shortUuid.toString();
  }
}
