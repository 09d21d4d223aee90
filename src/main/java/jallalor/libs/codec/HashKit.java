/*
 * Hashes a stream's whole content to hex MD5 and rethrows a read failure as an unchecked
 * IllegalStateException.
 */
package jallalor.libs.codec;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 摘要计算
 */
public class HashKit {

  /**
   * 流内容的MD5，十六进制返回
   */
  public static String getFileMD5(InputStream in) {
    try {
      return DigestUtils.md5Hex(in);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
