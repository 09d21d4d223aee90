/*
 * Offers two reversible string ciphers keyed by a string. The first is Triple DES (DESede) in CBC
 * mode with PKCS5 padding and a fixed IV, output as Base64 with '+' and '/' swapped for '-' and
 * '_'. The second XORs each character with the cycled key and writes every result as a group of
 * decimal digits. Each decrypt method undoes its encrypt method's steps in reverse order. Both
 * sides must use the same key string and the same platform default charset.
 */
package jallalor.libs.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncrypUtil {
	/**
	 * The same IV is used by every encrypt and decrypt call. Existing ciphertexts decrypt only
	 * with exactly these bytes.
	 */
	private static byte[] ivBytes = new byte[] {0, 1, 2, 3, 4, 5, 6, 7};
	public static final String ENCRYPT_METHOD_DES = "DES";
	public static final String ENCRYPT_METHOD_XOR = "XOR";
	
	public static String encryptDES(String keyStr, String password) throws Exception {
		// Key bytes come from the platform default charset, so both ends must share that charset
		// as well as the key text.
		SecretKey key = new SecretKeySpec(keyStr.getBytes(), "DESede");
		IvParameterSpec iv = new IvParameterSpec( ivBytes );

		// Create encrypter/decrypter class
		Cipher encryptCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		encryptCipher.init( Cipher.ENCRYPT_MODE, key, iv );
		
		byte[] passwordBytes = password.getBytes();

		// Encrypt the cleartext
		byte[] encryptedPasswordBytes = encryptCipher.doFinal(passwordBytes);
		String encodedEncryptedPassword = Base64.encodeBase64String(encryptedPasswordBytes);
		// Replaces '+' with '-' and '/' with '_'. Padding '=' characters are kept.
		encodedEncryptedPassword = encodedEncryptedPassword.replaceAll("\\+", "-");
		encodedEncryptedPassword = encodedEncryptedPassword.replaceAll( "/", "_" );
		return encodedEncryptedPassword;
	}
	
	public static String decryptDES(String keyStr, String encodedEncryptedPassword) throws Exception {
		// Reverses the character swap before decoding. Doing this after Base64 decoding would
		// corrupt the input.
		encodedEncryptedPassword = encodedEncryptedPassword.replaceAll( "-", "+" );
		encodedEncryptedPassword = encodedEncryptedPassword.replaceAll( "_", "/" );
		
		SecretKey key = new SecretKeySpec( keyStr.getBytes(), "DESede" );
		IvParameterSpec iv = new IvParameterSpec( ivBytes );
		
		// Create encrypter/decrypter class
		Cipher decryptCipher = Cipher.getInstance( "DESede/CBC/PKCS5Padding", "SunJCE" );
		decryptCipher.init( Cipher.DECRYPT_MODE, key, iv );
		
		byte[] encryptedPasswordBytes = Base64.decodeBase64(encodedEncryptedPassword);
		byte[] passwordBytes = decryptCipher.doFinal(encryptedPasswordBytes);
		// Decodes with the platform default charset, matching password.getBytes() in encryptDES.
		return new String(passwordBytes);
	}

	public static String encryptXOR(String keyStr, String password) throws Exception {
		int i = 0;
		int j = 0;
		int[] snNum = new int[password.length()];
		StringBuilder result = new StringBuilder();
		String temp = null;

		// keyStr must be non-empty; otherwise charAt(0) throws. j wraps to reuse the key
		// cyclically. For example, 'A' (65) XOR 'k' (107) gives 42.
		while (i < password.length()) {
			if (j == keyStr.length())
				j = 0;
			snNum[i] = password.charAt(i) ^ keyStr.charAt(j); //字符串对位进行异或运算
			i++;
			j++;
		}

		for (int k = 0; k < password.length(); k++) {
			// Values below 1000 become exactly three zero-padded digits, so 42 becomes "042".
			// Larger values, up to 65535, become 'u' plus five digits, such as "u20044".
			if (snNum[k] < 10)
				temp = "00" + snNum[k];
			else if (snNum[k] < 100)
				temp = "0" + snNum[k];
			else if (snNum[k] < 1000)
				temp = String.valueOf(snNum[k]);
			else
				temp = String.format("u%05d", snNum[k]); //超过3位的以u加5位数表示
			result.append(temp);
		}

		return result.toString();
	}
	
	public static String decryptXOR(String keyStr, String encodedEncryptedPassword) throws Exception {
		StringBuilder result = new StringBuilder();
		// len/3 is an upper bound on the number of groups. Six-character 'u' groups yield fewer
		// chars, so i tracks how many were filled.
		char[] snNum = new char[encodedEncryptedPassword.length() / 3];
		int n = 0;
		int i = 0;
		int j = 0;
		int p = 0;
		// Trailing text shorter than three characters is ignored.
		while (p + 3 <= encodedEncryptedPassword.length()) {
			if (j == keyStr.length())
				j = 0;
			// A three-digit group can never start with 'u', so this character alone decides
			// whether the group is 3 or 6 characters wide.
			int w = encodedEncryptedPassword.charAt(p) == 'u' ? 6 : 3;
			n = Integer.parseInt(encodedEncryptedPassword.substring(w == 6 ? p + 1 : p, p + w)); //将待解密字符串每3个一段（或u加5位）转换成int型
			snNum[i] = (char) (n ^ keyStr.charAt(j)); //异或运算

			i++;
			j++;
			p += w;
		}
		for (int k = 0; k < i; k++) {
			result.append(snNum[k]);
		}
		return result.toString();
	}

}
