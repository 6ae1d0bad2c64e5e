/*
 * Turns text into pinyin. getInitials returns the dictionary's fixed-width spelling of the trimmed
 * text; only when that throws does it fall back to getGbInitials, and after that to the trimmed
 * text itself. getGbInitials takes the first letter of each character's pinyin when the dictionary
 * is available. Otherwise it encodes the text as GB2312 and maps each two-byte code to a letter
 * through the boundary table.
 */
package com.dalvolia.util;

import java.io.UnsupportedEncodingException;

public final class PinyinInitials
{
    final static char[] INITIALS = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z', '#' };

    final static int[] GB_CODE_BOUNDARIES = new int[] { 
    		0xb0a1, 0xb0c5, 0xb2c1, 0xb4ee, 0xb6ea, 0xb7a2, 0xb8c1, 0xb9fe,  
            0xbbf7, 0xbfa6, 0xc0ac, 0xc2e8, 0xc4c3, 0xc5b6, 0xc5be, 0xc6da, 
            0xc8bb, 0xc8f6, 0xcbfa, 0xcdda, 0xcef4, 0xd1b9, 0xd4d1, 0xd8a0};

    /**
     * Scans the boundaries downward to the last one not above the code and returns the letter at
     * that index: 0xb0c5 stops at index 1 and gives 'b'. Codes below the first boundary run the
     * index to -1 and land in the catch.
     */
    private static char initialForCode(int code)
    {
        int i = GB_CODE_BOUNDARIES.length - 1;
        try {
            for (; code < GB_CODE_BOUNDARIES[i]; --i) {
            }
        } catch (final ArrayIndexOutOfBoundsException exception) {
            // below the first boundary: decode the code itself as a gb2312 character
            final byte[] bytes = new byte[] { (byte) ((code >> 8) & 0xFF), (byte) (code & 0xFF) };
            try {
                return new String(bytes, "gb2312").charAt(0);
            } catch (final UnsupportedEncodingException e) {
                return INITIALS[INITIALS.length - 1];
            }
        }

        return INITIALS[i];
    }

    public static String getInitials(String original)
    {
    	if (original == null) return "";
    	try {
    		original = original.trim();
    		// A null dictionary makes this call throw, and the catch swallows the exception so the
    		// fallback runs.
    		return PinyinDictionary.getInstance().getPinyin(original);
    	} catch (Throwable e) { };
        try
        {
            return getGbInitials(original);
        }
        catch (Throwable e)
        {
        }

        return original;
    }

    private static String getGbInitials(String gbString)
    {
        if (gbString == null || gbString.length() == 0)
        {
            return "#";
        }
        final String lowerString = gbString.toLowerCase();

        final StringBuffer sb = new StringBuffer();

        byte[] bytes = null;
        PinyinDictionary pd = PinyinDictionary.getInstance();
        if (pd != null)
        {
        	String sret = "";
        	
        	for( int i = 0; i < gbString.length(); ++i){
        		sret += pd.getPinyin(gbString.charAt(i)).charAt(0);            	
            }
        	return sret.toUpperCase();
        }
        
        try
        {
            bytes = lowerString.getBytes("gb2312");
        }
        catch (final UnsupportedEncodingException e)
        {
            return null;
        }

        for (int i = 0; i < bytes.length; ++i)
        {
            final byte b = bytes[i];

            if (b > 0 && b < 128)
            {
                sb.append((char) b);
            }
            else
            {
                // A non-ASCII byte at the end leaves no second byte, so this throws and
                // getInitials returns the trimmed text.
                sb.append(initialForCode(((b & 0xFF) << 8) | (bytes[i + 1] & 0xFF)));
                ++i;
            }
        }
        return sb.toString().toUpperCase();
    }
}
