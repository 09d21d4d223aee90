/*
 * Converts a dotted IPv4 string to a number by shifting each part in 8 bits at a time.
 */
package jallalor.libs.util;

import org.apache.commons.lang3.StringUtils;

public class Networks {

  /**
   * 点分IPv4地址转为数值
   */
  public static long ip2Num(String ip) {
    String[] parts = StringUtils.split(StringUtils.trim(ip), ".");
    long num = 0;
    for (String part : parts) {
      num = (num << 8) + Long.parseLong(part);
    }
    return num;
  }
}
