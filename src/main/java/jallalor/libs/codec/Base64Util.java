/*
 * Converts a string's UTF-8 bytes to Base64 text and decodes Base64 back to UTF-8 text; null input
 * yields null both ways.
 */
package jallalor.libs.codec;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * UTF-8字符串的Base64编解码
 */
public class Base64Util {

  public static String getBASE64(String s) {
    return s == null ? null : Base64.encodeBase64String(s.getBytes(StandardCharsets.UTF_8));
  }

  public static String getFromBASE64(String s) {
    return s == null ? null : new String(Base64.decodeBase64(s), StandardCharsets.UTF_8);
  }
}
