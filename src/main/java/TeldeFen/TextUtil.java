/*
 * Converts strings for display and for the player: file names whose characters are really single
 * UTF-8 bytes are decoded again through FontRenderer.decodeUtf8; tag text read as Latin-1 has its
 * Windows-1251 Cyrillic range remapped; and paths become locators in which space and anything
 * outside printable ASCII is percent-encoded as UTF-8.
 */
package TeldeFen;

public final class TextUtil {

	//
	// Imja fajla ot telefona: esli eto bajty UTF-8 po odnomu v simvole,
	// dekodiruem ih
	//
	public static String convertFileName(String aName) {
		byte[] bytes = new byte[aName.length()];
		boolean multiByte = false;

		// Any char at or above 0x100 shows the name was already decoded, so it comes back
		// untouched.
		for (int k = 0; k < bytes.length; k++) {
			char ch = aName.charAt(k);
			if (ch >= 0x100) {
				return aName;
			}
			bytes[k] = (byte) ch;
		}

		for (int k = 0; k < bytes.length; k++) {
			int b = bytes[k] & 0xff;
			// The lead byte gives the number of continuation bytes: 0xc2–0xdf one, 0xe0–0xef two.
			// 0x80–0xc1 and 0xf0 upward are refused, so four-byte sequences keep the name as it
			// is.
			int more = b < 0x80 ? 0 : b < 0xc2 ? -1 : b < 0xe0 ? 1 : b < 0xf0 ? 2 : -1;
			if (more < 0 || k + more >= bytes.length) {
				return aName;
			}
			for (int j = 0; j < more; j++) {
				if ((bytes[++k] & 0xc0) != 0x80) {
					return aName;
				}
			}
			multiByte |= more > 0;
		}

		// Pure ASCII names come back unchanged. For example, chars 0xd0 and 0xaf decode to "Я".
		return multiByte ? FontRenderer.decodeUtf8(bytes, 0, bytes.length) : aName;
	}

	public static String convertTitle(String aText) {
		return convertFileName(aText);
	}

	//
	// Tekst tega: Latin-1 chitaem kak Windows-1251
	//
	public static String convertTagText(String aText) {
		if (aText == null || Config.language == "native") {
			return aText;
		}

		char[] chars = aText.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			// 0xc0–0xff map onto 0x410–0x44f, so 0xc0 becomes А. 0xa8 and 0xb8 become Ё and ё.
			if (chars[k] >= 0xc0 && chars[k] <= 0xff) {
				chars[k] = (char) (chars[k] - 0xc0 + 0x410);
			} else if (chars[k] == 0xa8) {
				chars[k] = 0x401;
			} else if (chars[k] == 0xb8) {
				chars[k] = 0x451;
			}
		}
		return new String(chars);
	}

	//
	// Lokator dlja pleera: probel i vse vne pechatnogo ASCII v %XX (UTF-8)
	//
	public static String toLocator(String aPath) {
		StringBuffer buffer = new StringBuffer();
		String hex = "0123456789ABCDEF";

		for (int k = 0; k < aPath.length(); k++) {
			char ch = aPath.charAt(k);
			if (ch > 0x20 && ch < 0x7f) {
				buffer.append(ch);
				continue;
			}
			byte[] bytes;
			try {
				bytes = String.valueOf(ch).getBytes("UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				bytes = new byte[] { (byte) ch };
			}
			for (int j = 0; j < bytes.length; j++) {
				// High nibble, then low nibble: "Я" gives %D0%AF and space gives %20.
				buffer.append('%').append(hex.charAt((bytes[j] >> 4) & 0xf))
						.append(hex.charAt(bytes[j] & 0xf));
			}
		}
		return buffer.toString();
	}
}
