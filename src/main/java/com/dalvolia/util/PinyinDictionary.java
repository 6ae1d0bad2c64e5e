/*
 * Maps characters to pinyin syllables using a table read once from the "pinyin" asset into a
 * lazily created shared instance. getPinyin(char) finds a syllable's position in a bit-packed
 * index, and getPinyin(String) joins the results into seven-character slots padded with spaces.
 */
package com.dalvolia.util;

import com.dalvolia.modules.LocalService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class PinyinDictionary
{
	static PinyinDictionary instance;
	Vector entries = new Vector();
	byte[] indexData = null;
	
	/**
	 * Returns null when LocalService has no instance or loading fails; the field then stays null,
	 * so later calls retry.
	 */
	protected static synchronized PinyinDictionary getInstance() {
		if (instance == null) {
			try { 
				if (LocalService.instance == null) {
					return null;
				}
				InputStream in = LocalService.instance.getAssets().open("pinyin");
				instance = new PinyinDictionary(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	private PinyinDictionary(InputStream in)
		throws IOException {
		// Stream layout: a 4-byte little-endian length, then that many bytes of UTF-8 entries each
		// prefixed by one length byte, then the index, taken as everything the stream reports
		// available.
		byte[] bytes = new byte[4];
		in.read(bytes);
		int length = (((int)bytes[0]) & 0xFF) | ((((int)bytes[1]) & 0xFF) << 8) | 
			((((int)bytes[2]) & 0xFF) << 16) | ((((int)bytes[3]) & 0xFF) << 24);
		bytes = new byte[length];
		in.read(bytes);
		for (int i = 0; i < bytes.length;) {
			byte b = bytes[i++];
			entries.add(new String(bytes, i, b, "utf-8"));
			i += b;
		}
		
		indexData = new byte[in.available()];
		in.read(indexData);
	}

	protected final String getPinyin(char ch) {
		if (((ch >= 0x4E00) && (ch <= 0x9FA5)) || (ch == 0x3007)) {
			int code;
			int ptr = ch - 0x4E00;
			if (ptr < 0) {
				code = (int)indexData[0];
				code &= 0xFF;
				code = code >> 3;
			} else {
				// the index holds one 9-bit entry per character
				ptr++;
				// ptr becomes (ch - 0x4E00 + 1) * 9, the bit offset of the entry, so 0x4E00 starts
				// at bit 9 with shift 1. The next lines join the low 8 - shift bits of one byte
				// with the top shift + 1 bits of the following byte, most significant first.
				ptr = ptr + (ptr << 3);
				int shift = (ptr & 7);
				code = (indexData[ptr >> 3] << shift);
				code &= 0xFF;
				code = code << 1;
				code = code | ((indexData[(ptr >> 3) + 1] & 0xFF) >> (7 - shift));
			}
			return (String)entries.get(code);
		}
		else if (((ch >= 'A') && (ch <= 'Z')) || ((ch >= 'a') && (ch <= 'z')) || ((ch >= '0') && (ch <= '9'))) {
			if ((ch >= 'A') && (ch <= 'Z')) {
				ch = (char)(ch - 'A' + 'a');
			} 
			return new String(new char[]{ch});
		} else {
			return "#";
		}
	}

	protected final String getPinyin(String chineseStr)
	{
		String pinyinStr = "";
		for (int i = 0; i < chineseStr.length(); ++i) {
			try {
				pinyinStr = pinyinStr + (getPinyin(chineseStr.charAt(i)) + "      ").substring(0, 7);
			} catch (Exception e) {
				DebugLog.logException(e);
			}
		}

		return pinyinStr;
	}
}
