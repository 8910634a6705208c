/*
 * Stand-in for the Getui SDK's internal Base64Util. It decodes nothing: the characters are handed
 * back as bytes, untouched.
 */
package push;

public class Base64Util {

	public static byte[] decode(char[] chars, int offset) {
		byte[] bytes = new byte[chars.length - offset];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) chars[offset + i];
		}
		return bytes;
	}
}
