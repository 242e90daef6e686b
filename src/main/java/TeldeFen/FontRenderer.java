/*
 * Draws and measures text through either a small bold system font or a bitmap font loaded from a
 * resource, and decodes UTF-8 byte ranges into strings. The constructor picks one of the two fonts
 * from Config.language and sets up only that one. Each draw and height call repeats the same test,
 * so the other field is never used as long as the setting does not change after construction.
 */
package TeldeFen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;

public class FontRenderer {

	Font font;
	BitmapFont bitmapFont;

	public FontRenderer() {
	}

	/**
	 * Code points above U+FFFF are split into a UTF-16 surrogate pair: U+1F600 minus 0x10000 is
	 * 0xF600, then 0xF600 >> 10 gives 0xD83D and 0xF600 & 0x3FF gives 0xDE00.
	 */
	public static String decodeUtf8(byte[] aByteArray, int aOffset, int aLen) {
		char tmpch;

		StringBuffer stringbuffer = new StringBuffer();
		// Dekodiruem aLen bajt, nachinaja s aOffset
		for (int k = aOffset, l = aOffset + aLen; k < l;) {
			byte b = aByteArray[k];
			if ((b & 0x80) == 0) {
				tmpch = (char) b;
				stringbuffer.append(tmpch);
			} else {
				if ((b & 0xe0) == 192) {
					// Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
					tmpch = (char) ((char) (b & 0x1f) << 6);
					k++;
					tmpch |= (char) (aByteArray[k] & 0x3f);
					stringbuffer.append(tmpch);
				} else {
					if ((b & 0xf0) == 224) {
						tmpch = (char) ((char) (b & 0xf) << 12);
						k++;
						tmpch |= (char) ((char) (aByteArray[k] & 0x3f) << 6);
						k++;
						tmpch |= (char) (aByteArray[k] & 0x3f);
						stringbuffer.append(tmpch);
					} else {
						if ((b & 0xf8) == 240) {
							// vne BMP: surrogatnaja para
							int code = (b & 0x7) << 18;
							k++;
							code |= (aByteArray[k] & 0x3f) << 12;
							k++;
							code |= (aByteArray[k] & 0x3f) << 6;
							k++;
							code |= aByteArray[k] & 0x3f;
							stringbuffer.append((char) (0xd800 + ((code - 0x10000) >> 10)));
							stringbuffer.append((char) (0xdc00 + ((code - 0x10000) & 0x3ff)));
						} else {
							// Nepravilnyj simvol UTF8
							tmpch = '?';
							stringbuffer.append(tmpch);
						}
					}
				}
			}
			// The multi-byte branches leave k on their last byte, so this single step moves on to
			// the next lead byte.
			k++;
		}
		return stringbuffer.toString();
	}

	public FontRenderer(String aName) {

		// The == here compares references, so only a value that is the same interned "native"
		// literal selects the system font.
		if (Config.language == "native") {
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL);
		} else {
			bitmapFont = new BitmapFont("/" + aName + ".fnt");
		}

	}

	public void drawText(Graphics g, String aText, int aX, int aY, int aAnchor) {
		//
		// Nachertatj' frazu
		//
		if (Config.language == "native") {
			g.setFont(font);
			g.drawString(aText, aX, aY, aAnchor);
		} else {
			bitmapFont.drawString(g, aText, 0, aText.length(), aX, aY, aAnchor);
		}
	}

	public int getHeight() {
		if (Config.language == "native") {
			return font.getHeight();
		} else {
			return bitmapFont.getLineHeight();
		}
	}

}
