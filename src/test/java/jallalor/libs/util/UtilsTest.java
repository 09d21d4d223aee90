/*
 * Unit tests for the static helpers DataUtil, EncrypUtil, EscapeUtil, FreeMarkerUtil, DaoUtil and
 * HttpServletRequestUtil, each checked against fixed inputs and exact outputs. The tests share no
 * state; only requestUrls builds a servlet mock.
 */
package jallalor.libs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import jallalor.libs.web.util.HttpServletRequestUtil;

public class UtilsTest {

  @Test
  public void dataUtilMapsAndParsing() {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("n", "12");
    map.put("bad", "x");
    // String values are parsed when read; an unparseable value or a missing key falls back to the
    // given default.
    assertEquals(Long.valueOf(12), DataUtil.getMapLong(map, "n"));
    assertEquals(Long.valueOf(5), DataUtil.getMapLong(map, "bad", 5L));
    assertEquals(Integer.valueOf(3), DataUtil.getMapInteger(map, "none", 3));
    assertEquals("d", DataUtil.getMapString(map, "none", "d"));
    // parseInteger trims surrounding spaces, while trailing characters make parseLong return the
    // default.
    assertEquals(8, DataUtil.parseInteger(" 8 ", 0));
    assertEquals(-1L, DataUtil.parseLong("8x", -1L));
  }

  @Test
  public void dataUtilCodecsAndRandom() {
    assertEquals("900150983cd24fb0d6963f7d28e17f72", DataUtil.getMD5Str("abc"));
    // getFileMD5 hashes the stream bytes and gives the same lower-case hex digest as getMD5Str for
    // the same text.
    assertEquals("900150983cd24fb0d6963f7d28e17f72",
        DataUtil.getFileMD5(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))));
    // getBASE64 and getFromBASE64 round-trip non-ASCII text.
    assertEquals("5Lit5paH", DataUtil.getBASE64("中文"));
    assertEquals("中文", DataUtil.getFromBASE64("5Lit5paH"));
    // Each byte becomes two lower-case hex digits, with -1 printed as ff; hexToBytes reverses
    // this.
    assertEquals("00ff10", DataUtil.bytesToHex(new byte[] { 0, -1, 16 }));
    assertArrayEquals(new byte[] { 0, -1, 16 }, DataUtil.hexToBytes("00ff10"));
    // The same length and seed repeat the same bytes, while two randomBytes calls differ.
    assertArrayEquals(DataUtil.pseudoRandomBytes(16, 7L), DataUtil.pseudoRandomBytes(16, 7L));
    assertNotEquals(DataUtil.bytesToHex(DataUtil.randomBytes(16)), DataUtil.bytesToHex(DataUtil.randomBytes(16)));
    // false restricts the output to digits; true adds letters of both cases.
    assertTrue(DataUtil.genRandomString(20, false).matches("[0-9]{20}"));
    assertTrue(DataUtil.genRandomString(200, true).matches("[0-9a-zA-Z]{200}"));
    assertArrayEquals(new String[] { "a", "b", "c" }, DataUtil.bubbleSort(new String[] { "c", "a", "b" }));
  }

  @Test
  public void dataUtilChecks() {
    // Three decimals; a zero denominator gives 0.000% instead of throwing.
    assertEquals("33.333%", DataUtil.percent(1, 3));
    assertEquals("0.000%", DataUtil.percent(1, 0));
    assertTrue(DataUtil.validate("13800138000", "1[0-9]{10}"));
    assertFalse(DataUtil.validate(null, "1[0-9]{10}"));
    // isCJKChinese accepts kana as well as Han characters but rejects Latin letters.
    assertTrue(DataUtil.isCJKChinese("汉字かな"));
    assertFalse(DataUtil.isCJKChinese("汉a"));
    assertTrue(DataUtil.isUnifiedChinese("汉字"));
  }

  @Test
  public void encrypUtilRoundTrips() throws Exception {
    String key = "0123456789abcdefghijklmn";
    String encrypted = EncrypUtil.encryptDES(key, "secret+/?");
    // DES output contains neither + nor /, and decrypting with the same 24-character key returns
    // the text.
    assertFalse(encrypted.contains("+") || encrypted.contains("/"));
    assertEquals("secret+/?", EncrypUtil.decryptDES(key, encrypted));
    // Each character is XORed with the cycling key and written as three decimal digits: 'j' 106 ^
    // 'a' 97 = 11 gives 011, 'e' 101 ^ 'b' 98 = 7 gives 007, 't' 116 ^ 'a' 97 = 21 gives 021.
    assertEquals("011007021", EncrypUtil.encryptXOR("ab", "jet"));
    assertEquals("jet", EncrypUtil.decryptXOR("ab", "011007021"));
    assertEquals("中文é", EncrypUtil.decryptXOR("ab", EncrypUtil.encryptXOR("ab", "中文é")));
  }

  @Test
  public void escapeUtil() {
    // escape turns the space into &nbsp; and é into &eacute;, while simpleEscape only handles
    // angle brackets and leaves & as it is.
    assertEquals("&lt;b&gt;&amp;&nbsp;&eacute;", EscapeUtil.escape("<b>& é"));
    assertEquals("&lt;i&gt;&", EscapeUtil.simpleEscape("<i>&"));
    // trimHtml drops only the < > and & characters, so the tag name b stays.
    assertEquals("b x", EscapeUtil.trimHtml("<b> x&"));
    // delHTMLTag removes whole tags, decodes &amp; and trims the outer whitespace.
    assertEquals("a & b", EscapeUtil.delHTMLTag(" <p>a &amp; <i>b</i></p>\n"));
  }

  @Test
  public void freeMarkerAndDaoOrder() throws Exception {
    Map<String, Object> data = new HashMap<String, Object>();
    data.put("name", "Ann");
    data.put("n", 2);
    assertEquals("Hi Ann, 2", FreeMarkerUtil.process("Hi ${name}, ${n}", data));
    // A blank order defaults to asc, and desc passes through.
    assertEquals("asc", DaoUtil.formatOrder(" "));
    assertEquals("desc", DaoUtil.formatOrder("desc"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void daoOrderRejectsInjection() {
    // Anything beyond a plain direction is expected to be rejected with IllegalArgumentException.
    DaoUtil.formatOrder("asc; drop table t");
  }

  @Test
  public void requestUrls() {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/web/a/b");
    request.setServerName("example.org");
    request.setServerPort(80);
    request.setContextPath("/web");
    request.setServletPath("/a");
    request.setPathInfo("/b");
    request.setQueryString("x=1");
    // Port 80 is left out of the href, which includes context path, servlet path, path info and
    // query.
    assertEquals("http://example.org/web/a/b?x=1", HttpServletRequestUtil.getCurrentHref(request));
    request.setServerPort(8080);
    // A non-default port appears, and the server URL ends at the context path.
    assertEquals("http://example.org:8080/web", HttpServletRequestUtil.getServerUrl(request));
    // The relative path is servlet path plus path info, without the context path or the query.
    assertEquals("/a/b", HttpServletRequestUtil.getCurrentRelativePath(request));
  }
}
