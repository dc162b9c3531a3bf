/*
 * Request body for a form post that is built from one already-encoded form string in either of two
 * shapes. In COMPACT mode the string itself is sent. In FULL mode each data parameter's value is
 * read as a local file path, and that file's bytes are streamed URL-encoded after the other
 * parameters instead of the path. Each getContent call builds new streams, which is what allows
 * the entity to report itself repeatable while its length stays unknown.
 */
package com.ixvara.tumblelog.api2;

import com.ixvara.tumblelog.MyLogger;
import com.ixvara.tumblelog.io.URLEncodingInputStream;
import com.ixvara.tumblelog.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.entity.AbstractHttpEntity;

public class FileStreamHttpEntity extends AbstractHttpEntity {

    private List<File> _files = new ArrayList<File>();
    private String _compactString;

    public enum MODE {
        COMPACT,
        FULL;
    }

    /**
     * Starts as COMPACT, so FULL must be set before writing for file contents to be sent.
     */
    private MODE _currentMode = MODE.COMPACT;

    public FileStreamHttpEntity(String compactString) {
        _compactString = compactString;
        setContentType("application/x-www-form-urlencoded");
    }

    public void addFile(File file) {
        this._files.add(file);
    }

    public MODE getCurrentMode() {
        return _currentMode;
    }

    public void setCurrentMode(MODE currentMode) {
        _currentMode = currentMode;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // -1 tells the HTTP library that the length is unknown, because the URL-encoded file sizes
        // are not computed ahead of time.
        return -1;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        try {
            return _currentMode == MODE.COMPACT ? new ByteArrayInputStream(_compactString.getBytes("UTF8")) : createFullContentInputStream();
        } catch (Exception e) {
            // Any failure, such as a missing file, surfaces as an IOException that keeps only the
            // message.
            throw new IOException(e.getMessage());
        }
    }

    private InputStream createFullContentInputStream() throws  Exception {
        StringBuffer stringParams = new StringBuffer();
        boolean dataArray = false;

        List<File> files = new ArrayList<File>();

        // Splits on raw ampersands while values are still percent-encoded, so an encoded & inside
        // a value does not split a pair.
        for (String nvp : _compactString.split("\\&"))
        {
            int equals = nvp.indexOf('=');
            String name;
            String value;
            if (equals < 0)
            {
                name = TumblrOAuthConsumer.percentDecode(nvp);
                value = null;
            }
            else
            {
                name = TumblrOAuthConsumer.percentDecode(nvp.substring(0, equals));
                // Any name starting with data, such as data[2], is taken out as a file path
                // instead of being copied. The last such name decides whether the files are later
                // named data or data[i].
                if (name.startsWith("data")) {
                    // The path is decoded as UTF-8, while the other fields are decoded as Latin-1.
                    String fileName = URLDecoder.decode(nvp.substring(equals + 1), "UTF-8");
                    files.add(new File(fileName));
                    dataArray = name.contains("[");
                    continue;
                }

                value = TumblrOAuthConsumer.percentDecode(nvp.substring(equals + 1));
            }
            // The separator goes only between entries, so the first parameter has no leading &.
            if (stringParams.length() > 0)
            {
                stringParams.append("&");
            }
            stringParams.append(URLEncoder.encode(name, "LATIN1"));
            if (value != null)
            {
                stringParams.append("=").append(URLEncoder.encode(value, "LATIN1"));
            }
        }

        Vector<InputStream> streams = new Vector<InputStream>();
        streams.add(new ByteArrayInputStream(stringParams.toString().getBytes("UTF8")));
        // Files keep their order from the form string, and indices restart from zero. For example,
        // names data[3] and data[7] are sent as data[0] and data[1].
        for (int i=0; i<files.size(); ++i) {
            streams.add(createStreamForFile(files.get(i), i, dataArray));
        }

        return new SequenceInputStream(streams.elements());
    }

    private InputStream createStreamForFile(File file, int index, boolean dataArray) throws UnsupportedEncodingException, FileNotFoundException {
        MyLogger.d("creating stream for file: "+file.getAbsolutePath());

        StringBuilder paramName = new StringBuilder();
        // The leading & joins each file field onto whatever came before it in the sequence.
        paramName.append("&");
        paramName.append(URLEncoder.encode(dataArray ? "data["+index+"]" : "data", "LATIN1")).append("=");
        InputStream nameStream = new ByteArrayInputStream(paramName.toString().getBytes("UTF8"));
        InputStream fileStream = new URLEncodingInputStream(new FileInputStream(file));

        return new SequenceInputStream(nameStream, fileStream);
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Streams whatever getContent produces for the current mode.
        InputStream is = getContent();
        FileUtils.copyStream(is, outstream);
    }
}
