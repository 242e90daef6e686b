/*
 * Draws text with a bitmap font read from a resource: the constructor reads the metrics, the
 * character list, the widths and the PNG glyph plates, then lays each glyph out on the plates.
 * drawString measures the text, applies the anchor, picks the plate set for the current colour and
 * copies each glyph through a clip rectangle. Colours other than black come from a second image
 * block in the same resource, with each PNG palette tinted and its CRC rewritten, and these sets
 * are kept in a least-recently-used cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	private String fontName;
	private Image[] baseImages;
	private Image[] activeImages;
	private int charHeight;
	private int baseline;
	private int paddingh;
	private int paddingv;
	private int spaceWidth;
	private int reserved;
	private int currentColor;
	private int spare = 0;
	private int colorDataOffset = 0;
	private String characters;
	private int[] charWidths;
	private int[] charPosX;
	private int[] charPosY;
	private int[] charPlates;

	
	/**
	 * Stamped into usage on each cache hit or fill, so the smallest stamp marks the least recently
	 * used colour.
	 */
	private int usageCounter;
	/**
	 * Zeitpunkt der letzten Verwendung je Farbe
	 */
	private int[] usage;
	
	/**
	 * Verwendete Farben
	 */
	private int[] colors;
	
	/**
	 * Tinted plate set for each cache slot, matching the colour in the same slot of colors; a
	 * colour of 0 marks an empty slot.
	 */
	private Image[][] colorbuffer;
	
	private static BitmapFont instance;
	
	public BitmapFont(String fontname) {
		this(fontname, 5);
	}
	
	/**
	 * On a missing resource or a failed read, the IOException is swallowed and the fields read
	 * from the file keep their defaults.
	 */
	private BitmapFont(String fontname, int cacheSize) {
		reserved = 0;
		currentColor = 0;
		try {
		InputStream is = new Object().getClass().getResourceAsStream(fontname);
		if (is == null) throw new IOException();
		DataInputStream ds = new DataInputStream(is);
		// Starts at the byte count minus one and below loses each image's size plus its two-byte
		// length; loadImages skips this many bytes before it reads the tinted image count.
		colorDataOffset=ds.available()-1;
		
		fontName = fontname;
		/* Version */
		ds.readByte();
		charHeight = ds.readByte();
		baseline = ds.readByte();
		paddingh = ds.readByte();
		paddingv = ds.readByte();
		spaceWidth = ds.readByte();
		characters = ds.readUTF();	
		int numberOfChars = characters.length();
		charWidths = new int[numberOfChars];
		charPosX = new int[numberOfChars];
		charPosY = new int[numberOfChars];
		charPlates = new int[numberOfChars];
		for (int i = 0; i < numberOfChars; i++) {
			charWidths[i] = ds.readByte(); 
		}
		// images
		int imageCount = ds.readByte();
		baseImages = new Image[imageCount];
		
		for (int i = 0; i < imageCount; i++) {
			int size = ds.readShort();
			byte[] b = new byte[size];
			ds.readFully(b, 0, size);
			baseImages[i] = Image.createImage(b, 0, size);		
			colorDataOffset-=size+2;
		}
		ds.close();
		
		
		
		activeImages = baseImages;
		// Glyphs fill rows of charHeight from left to right; a glyph that would pass the right
		// edge starts a new row, and a row that would pass the bottom moves to the next plate.
		// Example: plate width 100 and widths 40, 40, 30 give x 0 and 40, then x 0 on the second
		// row.
		int xPos = 0, yPos = 0, plate = 0;
		
		int plateWidth = activeImages[0].getWidth();
		int plateHeight = activeImages[0].getHeight();
		for (int i = 0; i < numberOfChars; i++) {
			// a negative width refers to another character with the same glyph
			if (charWidths[i] < 0) {
				// Only an earlier index already has its position set here, so the referenced glyph
				// must come before this one.
				int j = -charWidths[i];
				charWidths[i] = charWidths[j];
				charPosX[i] = charPosX[j];
				charPosY[i] = charPosY[j];
				charPlates[i] = charPlates[j];
				continue;
			}
			if (xPos+charWidths[i] > plateWidth) {
				xPos = 0;
				yPos += charHeight;
				if (yPos + charHeight > plateHeight) {
					yPos = 0;
					plate++;
					plateWidth = activeImages[plate].getWidth();
					plateHeight = activeImages[plate].getHeight();
				}
			}
			charPosX[i] = xPos;
			charPosY[i] = yPos;
			charPlates[i] = plate;
			xPos += charWidths[i];
		}
		
		colors=new int[cacheSize];
		usage=new int[cacheSize];
		colorbuffer=new Image[colors.length][];
		if (instance==null) instance=this; // private Instanz setzen
		} catch (IOException ioe) {
		}
	}
	
	public final int getLineHeight() {
		return charHeight + paddingv;
	}
	
	/**
	 * Linear search; -1 means the font has no glyph for c.
	 */
	private int getCharIndex(final char c) {
		try {
			return characters.indexOf(c);
		} catch (IndexOutOfBoundsException e) {
			return -1;
		}
	}
	/**
	 * Returns the x just past the last character, trailing padding included. Example: left anchor
	 * at x 10 and two glyphs of width 5 with paddingh 1 return 22.
	 */
	public final int drawString(final Graphics g,final String txt,final int offset, final int length, final int x, final int y, final int anchor) {
	// First pass only measures, so the anchor can be applied before drawing; spaces and unknown
	// characters get the same width as in the drawing loop.
	int textWidth = 0;
	for (int index = 0; index < length; index++) {
		char ch = txt.charAt(offset + index);
		if (ch==' ') {
			textWidth += spaceWidth+paddingh;
		} else {
			int charIndex = getCharIndex(ch);
			if (charIndex < 0) {
				textWidth += spaceWidth+paddingh;
			} else textWidth += charWidths[charIndex]+paddingh;
		}
	}
	// Example: text width 60 at x 100 starts at 70 with HCENTER and at 40 with RIGHT.
	int posX = ((anchor&Graphics.RIGHT) != 0)? x - textWidth : ((anchor&Graphics.HCENTER) != 0)? x - textWidth / 2 : x;
	
	// vertical anchor: bottom, vcenter, baseline, top
	int posY=((anchor&Graphics.BOTTOM) != 0)? y - charHeight : ((anchor&Graphics.VCENTER) != 0)? y - charHeight / 2 : ((anchor&Graphics.BASELINE) != 0)? y - baseline : y;

	// Only the RGB part counts, and the cache is consulted only when it differs from the previous
	// call's colour.
	int color = g.getColor() & 0xffffff;
	if (currentColor != color) {
	currentColor = color;
		// Black uses the untinted plates, which is also why 0 can mark an empty cache slot.
		if (color==0) { activeImages=baseImages; } else {
		// find color in color cache
		boolean cached = false;
		int slot = 0;
		int oldest = Integer.MAX_VALUE;
		// Stops at a hit or at the first empty slot; otherwise slot ends at the smallest usage
		// stamp, which gets overwritten.
		for (int w = 0; w < colors.length; w++) {
			if (colors[w] ==color) {
				activeImages = colorbuffer[w];
				usage[w]=usageCounter++;
				cached = true;
				break;
			}
			if (colors[w]==0) {
				slot=w;
				break;
			}
			if (usage[w] <oldest) {
				oldest=usage[w];
				slot=w;
			}
		}
		if (!cached) {
			Image[] images=loadImages(fontName,colorDataOffset,color);
				colors[slot]=color;
				colorbuffer[slot]=images;
				usage[slot]=usageCounter++;
				activeImages=images;
		}
		}
	}
	// paint characters from the colored images
	for (int w = 0; w < length; w++) {
		char c=txt.charAt(offset + w);
		if (c==' ') {
			posX+=spaceWidth+paddingh;
			continue;
		}
		int charIndex = getCharIndex(c);
		if (charIndex < 0) {
			// unknown character: draw an empty box instead
			int boxWidth = spaceWidth+paddingh;
			g.drawRect(posX, posY, boxWidth-1, charHeight-1);
			posX += boxWidth;
			continue;
		}
			int xPos=charPosX[charIndex];
			int yPos=charPosY[charIndex];
			int charWidth=charWidths[charIndex];
			int plate=charPlates[charIndex];
			int drawY=posY + (paddingv/2);
		Image img = activeImages[plate];
		// Saving, narrowing and restoring the clip shows only this glyph's cell of the plate and
		// leaves the caller's clip unchanged.
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipWidth=g.getClipWidth();
		int clipHeight=g.getClipHeight();
		g.clipRect(posX, drawY, charWidth, charHeight);
		g.drawImage(img, posX-xPos, drawY-yPos, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX,
		clipY,
		clipWidth,
		clipHeight
		);
		posX+=charWidth+paddingh;
	}

	return posX;
	} 
		/**
		 * Reopens the resource, skips to the tinted block and rebuilds each PNG with its palette
		 * recoloured. An image without a PLTE chunk stays null, and any exception returns the
		 * array as filled so far.
		 */
		private Image[] loadImages(String name,int offset,int newColor) {
		InputStream is=getClass().getResourceAsStream(name);
		DataInputStream s = new DataInputStream(is);
		Image[] images=null;
		try {
			s.skip(offset);
			int count;
			images=new Image[count=s.readByte()];

			
			for (int i = 0; i < count; i++) {
				int size = s.readShort();
				byte b[] = new byte[size];
				s.readFully(b, 0, size);
				if (!matchesAt(b, 0, "")) return null;
				int index;
				// Search starts at 8, past the PNG signature.
				if ((index=findChunk(b, 8, "PLTE")) >= 0) {
					changeColor(b, index, newColor);
					images[i] = Image.createImage(b, 0, size);
				}
			}
		} catch (Exception e) {
		} finally {
			try {is.close();} catch(IOException e) {}
		}
		return images;
	}

		/**
		 * Big-endian four-byte read; the top byte keeps its sign, the lower three are masked.
		 */
		private static int getInt(byte[] b, int pos) {
			return (b[pos++] << 24) | (b[pos++] << 16) & 0xff0000 | (b[pos++] << 8) & 0xff00 | (b[pos] & 0xff);
		}
		
		/**
		 * Chunks are a 4-byte length, a 4-byte type, the data and a 4-byte CRC, hence the step of
		 * 8 + length + 4; running past the array throws, which ends the walk with -1.
		 */
		private int findChunk(byte[] b, int pos, String name) {
			while (true) {
				try {
					int length = getInt(b, pos);
					if (matchesAt(b, pos + 4, name)) return pos;
					pos += 8 + length + 4;
				} catch (Exception e) { return -1; }
			}
		}
		
		private static boolean matchesAt(byte[] b, int pos, String str) {
			for (int i = 0; i < str.length(); i++)
			if ((byte) str.charAt(i) !=
			b[i + pos]) return false;
			return true;
		}

		private void changeColor(byte[] b, int chunkPos, int rgb) {
			int length = getInt(b, chunkPos);
			int pos = chunkPos + 8;
			int rgbR = (rgb >>> 16) & 0xff;
			int rgbG = (rgb >>> 8) & 0xff;
			int rgbB = rgb & 0xff;
			// tint each palette entry towards the colour by its brightness
			for (int i = 0; i < length / 3; i++) {
				// Example for red (255, 0, 0): a black entry becomes (255, 0, 0), white stays
				// (255, 255, 255) and brightness 128 gives (255, 128, 128).
				int multiplier = ((b[pos] & 0xff) + (b[pos + 1] & 0xff) + (b[pos + 2] & 0xff)) / 3;
				b[pos++] = (byte) (rgbR + (multiplier * (0xff - rgbR)) / 0xff);
				b[pos++] = (byte) (rgbG + (multiplier * (0xff - rgbG)) / 0xff);
				b[pos++] = (byte) (rgbB + (multiplier * (0xff - rgbB)) / 0xff);
			}
			// recompute the CRC over chunk type and data
			int len = length + 4;
			pos = chunkPos + 4;
			// Bitwise CRC-32 as PNG uses it: start from all ones, shift each byte eight times
			// against the reflected polynomial, invert at the end.
			int crc = -1;
			while (len-- != 0) {
				int c = (crc ^ b[pos++]) & 0xff;
				for (int j = 8; j > 0; j--) {
					if ((c & 1) == 1) c = (c >>> 1) ^ 0xedb88320;
					else c = c >>> 1;
				}
				crc = (crc >>> 8) ^ c;
			}
			crc=~crc;
			// Written big-endian in the four bytes after the chunk data, over the old CRC.
			pos = chunkPos + 8 + length;
			b[pos++]=(byte) ((crc&0xff000000)>>24);
			b[pos++]=(byte) ((crc>>>16)&0xff);
			b[pos++]=(byte) ((crc>>>8)&0xff);
			b[pos]=(byte) crc;
		}
}
