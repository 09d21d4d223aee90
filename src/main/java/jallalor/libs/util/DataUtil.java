/*
 * Static helpers that read typed values out of maps with fallback defaults, parse strings into
 * numbers leniently, re-decode text between charsets, classify characters (CJK, punctuation, XML
 * control characters), open classpath resources, hash with MD5, validate against regexes and
 * format percentages. Several methods only forward to Base64Util, HashKit, HexUtils, RandomUtil or
 * SortUtil. The methods are independent of one another. The only shared state is the pattern cache
 * that validate fills.
 */
package jallalor.libs.util;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import jallalor.libs.codec.Base64Util;
import jallalor.libs.codec.HashKit;
import jallalor.libs.codec.HexUtils;

public class DataUtil {

  /**
   * 获取数据，如果不存在，则返回由dv指定的默认值
   */
  public static <K, V> V getMapData(Map<K, V> model, K key, V... dv) {
    // A key that maps to null is treated the same as a missing key. Only the first default is
    // used; with no defaults the result is null. For example, getMapData(m, "k", "x") with "k"
    // absent returns "x".
    V value = model.get(key);
    if (value != null) {
      return value;
    }
    return ArrayUtils.isEmpty(dv) ? null : dv[0];
  }

  /**
   * Adds v to the stored count, or starts the count at v when the key is absent or mapped to null.
   * For example, {a=3} with key a and v=2 becomes {a=5}. The sum wraps on int overflow.
   */
  public static <K> void incrMapData(Map<K, Integer> model, K key, int v) {
    Integer value = model.get(key);
    if (value != null) {
      model.put(key, value + v);
    } else {
      model.put(key, v);
    }
  }

  /**
   * Long counterpart of the method above, with the same absent-or-null rule.
   */
  public static <K> void incrMapData(Map<K, Long> model, K key, long v) {
    Long value = model.get(key);
    if (value != null) {
      model.put(key, value + v);
    } else {
      model.put(key, v);
    }
  }

  /**
   * 获取数据，如果不存在，则返回由dv指定的默认值
   */
  public static <K> String getMapString(Map<K, ?> model, K key, String... dv) {
    // Any non-null value is turned into text through string concatenation, so 12L gives "12".
    Object v = model.get(key);
    if (v != null) {
      return v + "";
    }
    return ArrayUtils.isEmpty(dv) ? null : dv[0];
  }

  /**
   * 获取数据，如果不存在，则返回由dv指定的默认值
   */
  public static <K> Long getMapLong(Map<K, ?> model, K key, Long... dv) {
    // The value is converted through its string form, so Integer 5 and "5" both give 5L. Text such
    // as "5.0", " 5" or "abc" throws NumberFormatException, which is printed and then replaced by
    // the default, or by null when no default is given.
    Object v = model.get(key);
    Long d = ArrayUtils.isEmpty(dv) ? null : dv[0];
    if (v != null) {
      try {
        return new Long(v + "");
      } catch (Exception e) {
        e.printStackTrace();
        return d;
      }
    }
    return d;
  }

  /**
   * Same conversion as getMapLong, but values outside the int range, such as 3000000000L, also
   * fall back to the default.
   */
  public static <K> Integer getMapInteger(Map<K, ?> model, K key, Integer... dv) {
    Object v = model.get(key);
    Integer d = ArrayUtils.isEmpty(dv) ? null : dv[0];
    if (v != null) {
      try {
        return new Integer(v + "");
      } catch (Exception e) {
        e.printStackTrace();
        return d;
      }
    }
    return d;
  }

  /**
   * Trims before parsing, so " 42 " gives 42. Null input returns dv directly. Unparsable text
   * returns dv after its stack trace is printed.
   */
  public static int parseInteger(String s, int dv) {
    try {
      if (s == null) return dv;
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      e.printStackTrace();
      return dv;
    }
  }

  /**
   * Same rules as parseInteger, for long values.
   */
  public static long parseLong(String s, long dv) {
    try {
      if (s == null) return dv;
      return Long.parseLong(s.trim());
    } catch (Exception e) {
      e.printStackTrace();
      return dv;
    }
  }

  /**
   * Same rules as parseInteger. Float.parseFloat also accepts forms such as "1e3" and "NaN".
   */
  public static float parseFloat(String s, float dv) {
    try {
      if (s == null) return dv;
      return Float.parseFloat(s.trim());
    } catch (Exception e) {
      e.printStackTrace();
      return dv;
    }
  }

  /**
   * Same rules as parseFloat, for double values.
   */
  public static double parseDouble(String s, double dv) {
    try {
      if (s == null) return dv;
      return Double.parseDouble(s.trim());
    } catch (Exception e) {
      e.printStackTrace();
      return dv;
    }
  }

  /**
   * Each element goes through NumberUtils.toInt, which gives 0 for null or unparsable text and
   * does not trim. So {"1", " 2", "x"} becomes {1, 0, 0}. A null array gives null, and an empty
   * array gives an empty one.
   */
  public static int[] parseIntegers(String[] ss) {
    if (ss == null) return null;
    int[] r = new int[ss.length];
    for (int i = 0; i < ss.length; i++) {
      r[i] = NumberUtils.toInt(ss[i]);
    }
    return r;
  }

  /**
   * Same element rules as parseIntegers, producing 0L for bad elements.
   */
  public static long[] parseLongs(String[] ss) {
    if (ss == null) return null;
    long[] r = new long[ss.length];
    for (int i = 0; i < ss.length; i++) {
      r[i] = NumberUtils.toLong(ss[i]);
    }
    return r;
  }

  /**
   * Same element rules as parseIntegers, producing 0.0f for bad elements.
   */
  public static float[] parseFloats(String[] ss) {
    if (ss == null) return null;
    float[] r = new float[ss.length];
    for (int i = 0; i < ss.length; i++) {
      r[i] = NumberUtils.toFloat(ss[i]);
    }
    return r;
  }

  /**
   * Same element rules as parseIntegers, producing 0.0 for bad elements.
   */
  public static double[] parseDoubles(String[] ss) {
    if (ss == null) return null;
    double[] r = new double[ss.length];
    for (int i = 0; i < ss.length; i++) {
      r[i] = NumberUtils.toDouble(ss[i]);
    }
    return r;
  }

  /**
   * 将字符串s从源码orignCode转换成编码encoding
   */
  public static String encodeString(String s, String orignCode, String encoding) {
    // Turns s back into the bytes it came from under orignCode, then decodes those bytes as
    // encoding. For example, the UTF-8 bytes of "中" decoded as ISO-8859-1 give three characters,
    // and encodeString(s, "UTF-8") turns them back into "中". An unknown charset name is caught and
    // gives null.
    try {
      if (s == null) return null;
      return new String(s.getBytes(orignCode), encoding);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String encodeString(String s, String encoding) {
    // ISO-8859-1 maps each character 0–255 to exactly one byte, so the original bytes of such a
    // string come back unchanged before they are re-decoded.
    return encodeString(s, "ISO-8859-1", encoding);
  }

  /**
   * Drops control characters 0x00–0x08, 0x0B–0x0C and 0x0E–0x1F, keeping tab (0x9), line feed
   * (0xA) and carriage return (0xD). Content must be non-null.
   */
  public static String escapeXmlUnsuportedChars(String content) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < content.length(); i++) {
      int code = content.codePointAt(i);
      if (code >= 0 && code <= 0x8 || code >= 0xb && code <= 0xc || code >= 0xe && code <= 0x1f) {
        continue;
      } else {
        sb.append(content.charAt(i));
      }
    }
    return sb.toString();
  }

  /**
   * Blank means null, empty, or whitespace only.
   */
  public static String defaultIfBlank(String str, String defaultValue) {
    if (StringUtils.isBlank(str)) {
      return defaultValue;
    }
    return str;
  }

  public static String getStackTrace(final Throwable t) {
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    // The trace is written into the in-memory writer. The flush comes before reading it back.
    t.printStackTrace(pw);
    pw.flush();
    pw.close();
    return sw.toString();
  }

  /** Performs primitive class conversion. */
  public static Class<?> convertPrimitive(final Class<?> type) {
    // Null and non-primitive classes are returned unchanged. For example, int.class gives
    // Integer.class and String.class gives String.class.
    if (type == null || !type.isPrimitive()) {
      return type;
    }
    if (type == int.class)
      return Integer.class;
    else if (type == double.class)
      return Double.class;
    else if (type == long.class)
      return Long.class;
    else if (type == boolean.class)
      return Boolean.class;
    else if (type == float.class)
      return Float.class;
    else if (type == short.class)
      return Short.class;
    else if (type == byte.class)
      return Byte.class;
    else if (type == char.class)
      return Character.class;
    else if (type == void.class)
      return Void.class;
    else
      return type;
  }

  /**
   * Null or empty returns true. Otherwise every character must lie in 4E00–9FFF, the same range as
   * the char overload.
   */
  public static boolean isUnifiedChinese(String s) {
    if (StringUtils.isEmpty(s)) return true;
    return s.matches("[\u4E00-\u9FFF]*");
  }

  /**
   * 利用统一码中CJK统一汉字的范围 (4E00 - 9FFF) 来判断汉字
   */
  public static boolean isUnifiedChinese(char c) {
    if (c >= 0x4e00 && c <= 0x9fff) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Null or empty returns true. Otherwise each char must pass the char check below.
   */
  public static boolean isCJKChinese(String s) {
    if (StringUtils.isEmpty(s)) return true;
    for (int i = 0; i < s.length(); i++) {
      if (!isCJKChinese(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  public static boolean isCJKChinese(char c) {
    // Basic Multilingual Plane (BMP) 是 Unicode 最前面的 65,536 个字码点
    // 这个平面被称为 Basic Multilingual Plane (BMP) 或称 Plane 0
    Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
    // Besides ideographs, Japanese hiragana and katakana and Bopomofo also count, so "ひらがな"
    // returns true.
    if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
        || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
        || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
        || ub == Character.UnicodeBlock.CJK_COMPATIBILITY
        || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
        || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
        || ub == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
        || ub == Character.UnicodeBlock.HIRAGANA || ub == Character.UnicodeBlock.KATAKANA
        || ub == Character.UnicodeBlock.BOPOMOFO) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 判断是否为CJK符号和标点（包括通用标点及全角/半角形式）
   */
  public static boolean isCJKPunctuation(char c) {
    Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
    // HALFWIDTH_AND_FULLWIDTH_FORMS also contains full-width Latin letters and digits, so 'Ａ'
    // returns true along with '，'.
    if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
        || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
        || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
        || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
      return true;
    } else {
      return false;
    }
  }

  public static String getBaseClassPath() {
    try {
      // Resolves the classpath root as a URL path, so a space appears as %20. If the root cannot
      // be resolved, getResource returns null and the NullPointerException is caught, giving null.
      return DataUtil.class.getResource("/").getPath();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static InputStream loadResourceAsStream(String path) throws IOException {
    // The path is relative to this class's package unless it starts with '/'. A missing resource
    // gives null rather than an exception. The caller must close the stream.
    URL url = DataUtil.class.getResource(path);
    return url != null ? url.openStream() : null;
  }

  public static URLConnection loadResource(String path) throws IOException {
    URL url = DataUtil.class.getResource(path);
    // Same lookup as loadResourceAsStream, but returns a connection that has not yet been
    // connected.
    return url != null ? url.openConnection() : null;
  }

  /**
   * 计算字符串的MD5值，以十六进制字符串返回
   */
  public static String getMD5Str(String str) {
    // Hashes the UTF-8 bytes of str and renders the digest as hex text through HexUtils.
    return HexUtils.byte2hex(getMD5Bytes(str, Charsets.UTF_8.name()));
  }

  public static byte[] getMD5Bytes(String str) {
    return getMD5Bytes(str, Charsets.UTF_8.name());
  }

  public static String getMD5Str(String str, String charset) {
    return HexUtils.byte2hex(getMD5Bytes(str, charset));
  }

  /**
   * str must be non-null. digest() completes the hash and returns the 16-byte MD5 value.
   */
  public static byte[] getMD5Bytes(String str, String charset) {
    MessageDigest messageDigest = null;

    try {
      messageDigest = MessageDigest.getInstance("MD5");

      messageDigest.reset();

      messageDigest.update(str.getBytes(charset));
    } catch (NoSuchAlgorithmException e) {
      LoggerUtil.error("errors: ", e);
    } catch (UnsupportedEncodingException e) {
      LoggerUtil.error("errors: ", e);
    }

    return messageDigest.digest();

  }

  /**
   * Base64编码
   */
  public static String getBASE64(String s) {
    return Base64Util.getBASE64(s);
  }

  /**
   * 对已经BASE64编码的字符串s，利用BASE64解码
   */
  public static String getFromBASE64(String s) {
    return Base64Util.getFromBASE64(s);
  }

  /**
   * 生成指定长度的无规律随机数
   * 
   * @param len
   * @param includeChars
   *          是否包括字母在内。如果为true，返回的字符串包括数字与字母；如果为false，则只包含数字
   */
  public static String genRandomString(int len, boolean includeChars) {
    return RandomUtil.genRandomString(len, includeChars);
  }

  /**
   * 获取文件的MD5值
   */
  public static String getFileMD5(InputStream in) {
    return HashKit.getFileMD5(in);
  }

  public static String[] bubbleSort(String[] originalArray) {
    return SortUtil.bubbleSort(originalArray);
  }

  /**
   * Keyed by the pattern's source text. It gains one entry for each distinct pattern and is never
   * cleared.
   */
  private static final Map<String, Pattern> PATTERN_MAP_CACHE = new ConcurrentHashMap<String, Pattern>();

  public static boolean validate(String value, String patternString) {
    if (value == null || patternString == null) {
      return false;
    }
    // Check-then-put: two threads may both compile the same pattern. The later put stores an
    // equivalent Pattern, so results are the same either way.
    Pattern pattern = PATTERN_MAP_CACHE.get(patternString);
    if (pattern == null) {
      pattern = Pattern.compile(patternString);
      PATTERN_MAP_CACHE.put(patternString, pattern);
    }
    // matches() requires the whole value to match, so validate("abc", "b") is false.
    return pattern.matcher(value).matches();
  }

  private static final String ZERO_PERCENT = "0.000%";

  public static String percent(long a, long b) {
    // A zero numerator or denominator returns the constant, which also avoids dividing by zero.
    if (a == 0 || b == 0) {
      return ZERO_PERCENT;
    }
    // For example, percent(1, 8) gives 0.125, formatted as "12.500%". percent(1, 3) gives
    // "33.333%".
    double rate = (double) a / b;
    // A fresh DecimalFormat is built on every call, because DecimalFormat instances are not
    // thread-safe.
    Format format = new DecimalFormat("0.000%");
    return format.format(rate);
  }
  
  public static String bytesToHex( byte[] bytes ) {
    return HexUtils.byte2hex(bytes);
  }
  
  public static byte[] hexToBytes( String hex ) {
    return HexUtils.hex2byte(hex);
  }

  public static byte[] randomBytes( int length ) {
    return RandomUtil.randomBytes(length);
  }

  public static byte[] pseudoRandomBytes( int length, long seed ) {
    return RandomUtil.pseudoRandomBytes(length, seed);
  }
}
