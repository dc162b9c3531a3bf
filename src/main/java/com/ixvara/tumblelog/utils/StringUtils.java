/*
 * Static text and stream helpers: cropping text between two markers, trimming control characters
 * while keeping Android spans, joining strings with commas, changing the case of the first letter,
 * turning the literal text "null" into a null reference, and reading an InputStream into memory.
 * Each method stands alone and keeps no state.
 */
package com.ixvara.tumblelog.utils;

import android.text.SpannableStringBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

public class StringUtils {


    /**
     * Returns the text between the first occurrence of begin and the next occurrence of end after
     * it, or null when source is null or a marker is not found. For source "a[xy]b" with begin "["
     * and end "]", beginIndex is 1, startURL is 2, endEmbedURL is 4, and the result is "xy".
     */
    public static String cropText(String source, String begin, String end){
        if (source != null){
            int beginIndex = source.indexOf(begin);
            int startURL = beginIndex + begin.length();
            if (beginIndex != -1 && startURL > 0){
                int endEmbedURL = source.indexOf(end, startURL);
                if (endEmbedURL > 0){
                    return source.substring(startURL, endEmbedURL );
                }
            }
        }
        return null;
    }

    /**
     * Strips leading and trailing ISO control characters, keeping spans.
     */
    public static CharSequence trim(CharSequence source){
        if (source == null || source.length() == 0) return source;

        SpannableStringBuilder builder = new SpannableStringBuilder(source);

        int start = 0;
        int end = source.length();

        // Only ISO control characters such as \n or \t are dropped, not spaces. For "\n\tab\n",
        // start becomes 2 and end becomes 4, so the result is "ab".
        for (int i = 0; i < source.length(); i++) {
            char c = builder.charAt(i) ;
            if( !Character.isISOControl(c)) {
                break;
            }
            start = i + 1;
        }
        for (int i = source.length()-1; i >= start; i--) {
            char c = builder.charAt(i) ;
            if( !Character.isISOControl(c)) {
                break;
            }
            end = i;
        }

        return builder.subSequence(start, end);
    }

    /**
     * Puts ", " between the elements, so ["a", "b"] gives "a, b" and an empty collection gives an
     * empty string.
     */
    public static String listToString(Collection<String> col){
        StringBuilder res = new StringBuilder();
        Iterator<String> iter = col.iterator();
        while (iter.hasNext()) {
            String c = iter.next();
            if (res.length() > 0){
                res.append(", ");
            }
            res.append(c);
        }
        return res.toString();
    }

    public static final String asLowerCaseFirstChar(String target) {
        if ((target == null) || (target.length() == 0)) {
            return target;
        }
        return Character.toLowerCase(target.charAt(0)) + (target.length() > 1 ? target.substring(1) : "");
    }


    public static final String asUpperCaseFirstChar(String target) {
        if ((target == null) || (target.length() == 0)) {
            return target;
        }
        return Character.toUpperCase(target.charAt(0)) + (target.length() > 1 ? target.substring(1) : "");
    }

    public static final String removeNull(String src) {
        if ((src != null) && ("null".equals(src))) return null;
        return src;
    }

    /**
     * Reads in 16 KiB chunks until read returns -1. The input stream is left open, so the caller
     * still owns it.
     */
    public static ByteArrayOutputStream streamToByteArray(final InputStream is) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte buffer[] = new byte[16 * 1024];
        int nRead;

        while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, nRead);
        }

        byteArrayOutputStream.flush();
        return byteArrayOutputStream;
    }
}
