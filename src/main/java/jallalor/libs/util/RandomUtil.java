/*
 * Generates random strings and bytes from one shared SecureRandom, and repeatable bytes from a
 * seeded java.util.Random.
 */
package jallalor.libs.util;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.lang3.RandomStringUtils;

public class RandomUtil {

  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * includeChars为true时由字母与数字组成，否则只有数字
   */
  public static String genRandomString(int len, boolean includeChars) {
    // With start and end both 0 and no character list, the letter and digit flags pick the
    // characters. Digits are always allowed.
    return RandomStringUtils.random(len, 0, 0, includeChars, true, null, RANDOM);
  }

  public static byte[] randomBytes(int length) {
    byte[] bytes = new byte[length];
    RANDOM.nextBytes(bytes);
    return bytes;
  }

  /**
   * 相同的种子得到相同的字节
   */
  public static byte[] pseudoRandomBytes(int length, long seed) {
    byte[] bytes = new byte[length];
    // A fresh Random for each call makes the output depend only on the seed and the length.
    new Random(seed).nextBytes(bytes);
    return bytes;
  }
}
