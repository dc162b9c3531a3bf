/*
 * OAuth consumer for form posts that upload files. It installs TumblrMessageSigner, and when
 * collecting body parameters for the signature it replaces each data value with the absolute path
 * of a registered file. Files must be registered with addFileForSign in the same order as the data
 * parameters appear in the form. Values are decoded as Latin-1 and re-encoded with
 * TumblrMessageSigner.oauthEncode before they join the signature parameters.
 */
package com.ixvara.tumblelog.api2;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;

/** Tumblr consumer который умеет подписывать файлы  */
public class TumblrOAuthConsumer
    extends DefaultTumblrOAuthConsumer {

    private static final long serialVersionUID = -6269034934269711074L;

    /**
     * decodeForm reads this list from the first entry on every call, and the list is never
     * cleared.
     */
    private List<File> _filesForSign = new ArrayList<File>();

    public TumblrOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
        setMessageSigner(new TumblrMessageSigner());
    }

    public void addFileForSign(File file ) {
        _filesForSign.add(file);
    }

    /**
     * collect the x-www-form-urlencoded body parameters
     *
     * @param request
     *            the request
     * @param out
     *            the parameter set that should get the parameters added
     */
    @Override
    protected void collectBodyParameters(HttpRequest request, HttpParameters out) throws IOException {
        // collect x-www-form-urlencoded body params
        String contentType = request.getContentType();
        // Other content types, and a null one, add no body parameters.
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            InputStream payload = request.getMessagePayload();
            IPercentEncoder encoder = getPercentEncoder();
            for (Map.Entry<String, SortedSet<String>> param : decodeForm(payload).entrySet()) {
                for (String value : param.getValue()) {
                    // Each distinct value of a repeated name is added on its own, and both the
                    // name and the value are percent-encoded again.
                    out.put(encoder.percentEncode(param.getKey()), encoder.percentEncode(value));
                }
            }
        }
    }

    /** заюзаем TumblrMessageSigner::oauthEncode() когда придется кодировать параметры */
    protected IPercentEncoder getPercentEncoder() {
        return new IPercentEncoder() {
            public String percentEncode(String s) {
                return TumblrMessageSigner.oauthEncode(s);
            }
            public String percentDecode(String s) {
                return TumblrOAuthConsumer.percentDecode(s);
            }
        };
    }

    /** Разбирает форму, сохраняя исходную кодировку данных; вместо параметров data подставляются пути файлов для подписи  */
    public HttpParameters decodeForm(String form)  throws UnsupportedEncodingException {
        int filePointer = 0;
        HttpParameters params = new HttpParameters();
        if (!isEmpty(form)) {
            for (String nvp : form.split("\\&"))
            {
                int equals = nvp.indexOf('=');
                String name;
                String value;
                if (equals < 0) {
                    name = percentDecode(nvp);
                    value = null;
                } else {
                    name = percentDecode(nvp.substring(0, equals));

                    // Data parameters beyond the number of registered files keep their form value.
                    // For example, with one file and the fields data[0] and data[1], only data[0]
                    // gets a path.
                    if (name.startsWith("data") && filePointer < _filesForSign.size()) {
                        // The path is URL-encoded as UTF-8 here, and collectBodyParameters then
                        // percent-encodes that text once more.
                        value = URLEncoder.encode(_filesForSign.get(filePointer).getAbsolutePath(), "UTF-8");
                        ++ filePointer;

                        MyLogger.d("decode form, file for sign: "+value);
                    } else {
                        value = percentDecode(nvp.substring(equals + 1));
                    }

                }
                // A pair without = is stored with a null value.
                params.put(name, value);
            }
        }
        return params;
    }

    public static String percentDecode(String s) {
        try {
            // Null becomes an empty string. + decodes to a space and each %XX decodes to exactly
            // one Latin-1 character, so bytes map one to one.
            return s == null ? "" : URLDecoder.decode(s, "LATIN1");
        } catch (UnsupportedEncodingException wow) {
            throw new RuntimeException(wow.getMessage(), wow);
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public HttpParameters decodeForm(InputStream content) throws IOException {
        // Reads the whole payload into memory and maps each byte to one char as Latin-1, so the
        // original bytes can still be recovered.
        String stringContent = StringUtils.streamToByteArray(content).toString(TumblrMessageSigner.LATIN_1_CHARSET_NAME);
        return decodeForm(stringContent);
    }
}
