package com.ixvara.tumblelog.media;

import com.ixvara.tumblelog.api2.FileStreamHttpEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * The body of an upload, telling its listener how many bytes have been sent. The OAuth signer
 * reads the content of a wrapped FileStreamHttpEntity in its compact form (file paths); what is
 * written to the server is its full form, with the files' bytes.
 */
public class CountingMultipartRequestEntity extends HttpEntityWrapper {

    public interface IProgressListener {
        void transferred(long num, long totalSize);
    }

    private IProgressListener _listener;
    private long _totalSize;

    public CountingMultipartRequestEntity(HttpEntity entity, IProgressListener listener, long totalSize) {
        super(entity);
        _listener = listener;
        _totalSize = totalSize;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Switched to FULL only when writing, so the content the signer read earlier was the
        // compact form.
        if (wrappedEntity instanceof FileStreamHttpEntity) {
            ((FileStreamHttpEntity) wrappedEntity).setCurrentMode(FileStreamHttpEntity.MODE.FULL);
        }
        super.writeTo(new FilterOutputStream(outstream) {
            private long _transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                // Counted after the write returns; num is the running total, and totalSize is
                // whatever the caller passed.
                _transferred += len;
                if (_listener != null) {
                    _listener.transferred(_transferred, _totalSize);
                }
            }

            @Override
            public void write(int b) throws IOException {
                // Single bytes go to the array write above, which is overridden too, so they are
                // counted and nothing loops through FilterOutputStream's byte-by-byte default.
                write(new byte[] { (byte) b }, 0, 1);
            }
        });
    }
}
