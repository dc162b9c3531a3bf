/*
 * Computes the HMAC-SHA1 OAuth signature of a request. The key is the percent-encoded consumer
 * secret and token secret joined by &, and TumblrSignatureBaseString writes the base string into
 * the initialised Mac. The static helpers percent-encode bytes the RFC 3986 way: letters, digits
 * and - . _ ~ pass through, and every other byte becomes % plus two uppercase hex digits.
 * encodeTwice writes, in one pass, what encoding the bytes twice would give.
 */
package com.ixvara.tumblelog.api2;

import com.ixvara.tumblelog.utils.MacStringBuilder;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.BitSet;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.OAuthMessageSigner;

/** Переопределенный класс создания и подписи запроса для tumblr
 * */
public class TumblrMessageSigner extends OAuthMessageSigner {

    private static final long serialVersionUID = -4522459256309335487L;
    private static final String MAC_NAME = "HmacSHA1";

    /**
     * Byte values left unescaped, indexed 0 to 255 so that every unsigned byte has a slot.
     */
    public static final BitSet UNRESERVED;

    public static final String LATIN_1_CHARSET_NAME = "LATIN1";

    static {
        BitSet alpha = new BitSet(256);
        int i;
        for (i = 'a'; i <= 'z'; i++) {
            alpha.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            alpha.set(i);
        }

        BitSet digit = new BitSet(256);
        for (i = '0'; i <= '9'; i++) {
            digit.set(i);
        }

        // unreserved characters
        BitSet unreserved = new BitSet(256);
        unreserved.or(alpha);
        unreserved.or(digit);
        unreserved.set('-');
        unreserved.set('.');
        unreserved.set('_');
        unreserved.set('~');
        UNRESERVED = unreserved;
    }

    public String getSignatureMethod() {
        return "HMAC-SHA1";
    }

    public String sign(HttpRequest request, HttpParameters requestParams) throws OAuthMessageSignerException {
        try {
            String keyString = oauthEncode(getConsumerSecret()) + '&' + oauthEncode(getTokenSecret());
            // getBytes uses the platform charset, but the encoded key holds only ASCII, so the key
            // bytes are the same on any platform.
            SecretKey key = new SecretKeySpec(keyString.getBytes(), MAC_NAME);
            Mac mac = Mac.getInstance(MAC_NAME);
            mac.init(key);

            TumblrSignatureBaseString sbs = new TumblrSignatureBaseString(request, requestParams);
            // The Mac must be initialised before generate receives it, which is why init comes
            // first.
            MacStringBuilder baseString = sbs.generate(mac);

            // trim strips any whitespace around the Base64 text so that only the signature itself
            // is returned.
            return base64Encode(baseString.doMacFinal()).trim();
        } catch (GeneralSecurityException e) {
            throw new OAuthMessageSignerException(e);
        }
    }

    public static ByteArrayOutputStream oauthEncodeToStream(byte[] param) {
        return encode(param, UNRESERVED);
    }

    public static String oauthEncode(byte[] param) {
        try {
            // The output contains only unreserved characters, % and hex digits, so reading it as
            // US-ASCII loses nothing.
            return encode(param, UNRESERVED).toString("US-ASCII");
        } catch(Exception shouldntHappen) {
            throw new IllegalStateException(shouldntHappen);
        } catch(OutOfMemoryError ooe) {
            throw ooe;
        }
    }


    public static String oauthEncode(String param) {
        try {
            // Characters become bytes as Latin-1, so é (0xE9) gives %E9 rather than the UTF-8 form
            // %C3%A9. Characters above U+00FF are replaced by ? before encoding.
            return encode(param.getBytes(LATIN_1_CHARSET_NAME), UNRESERVED).toString("US-ASCII");
        } catch(Exception shouldntHappen) {
            throw new IllegalStateException(shouldntHappen);
        } catch(OutOfMemoryError ooe) {
            throw ooe;
        }
    }


    private static ByteArrayOutputStream encode(byte[] source, BitSet notEncoded) {
        // Three bytes per input byte covers the worst case, in which every byte is escaped.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(source.length * 3);
        for (int i = 0; i < source.length; i++) {
            int b = source[i];
            // Java bytes are signed, so adding 256 maps, for example, -23 to 233 (0xE9). That
            // value can then index the set and split into the hex digits E and 9.
            if (b < 0) {
                b = 256 + b;
            }
            if (notEncoded.get(b)) {
                bos.write(b);
            } else {
                bos.write('%');
                char hex1 = Character.toUpperCase(Character.forDigit(
                        (b >> 4) & 0xF, 16));
                char hex2 = Character.toUpperCase(Character.forDigit(
                        b & 0xF, 16));
                bos.write(hex1);
                bos.write(hex2);
            }
        }
        return bos;
    }

    /**
     * Applies the same escaping as oauthEncode, but appends the characters directly to the
     * caller's builder.
     */
    public static void encode(byte[] source, StringBuilder result) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(source.length * 3);
        for (int i = 0; i < source.length; i++) {
            int b = source[i];
            if (b < 0) {
                b = 256 + b;
            }
            if (UNRESERVED.get(b)) {
                bos.write(b);
                result.append((char)b);
            } else {
                char hex1 = Character.toUpperCase(Character.forDigit(
                        (b >> 4) & 0xF, 16));
                char hex2 = Character.toUpperCase(Character.forDigit(
                        b & 0xF, 16));

                result.append('%').append(hex1).append(hex2);
            }
        }
    }

    /**
     * Only the first count bytes are read, so a partly filled buffer can be passed.
     */
    public static void encodeTwice(byte[] source, int count, MacStringBuilder result) {
        for (int i = 0; i < count; i++) {
            int b = source[i];
            if (b < 0) {
                b = 256 + b;
            }
            if (UNRESERVED.get(b)) {
                result.append((char)b);
            } else {
                char hex1 = Character.toUpperCase(Character.forDigit(
                        (b >> 4) & 0xF, 16));
                char hex2 = Character.toUpperCase(Character.forDigit(
                        b & 0xF, 16));

                // %25 followed by the hex pair equals escaping %XX a second time, and unreserved
                // bytes are unchanged by both passes. For example, a space gives %2520.
                result.append('%');
                result.append('2');
                result.append('5');
                result.append(hex1).append(hex2);
            }
        }
    }
}
