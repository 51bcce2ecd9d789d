package d;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

/**
 * Every write method returns d_2, so calls can be chained on the same object.
 */
public interface d_2 extends okio.Sink {
    long a(okio.Source input) throws okhttp3.internal.http2.StreamResetException, EOFException, InterruptedIOException, ProtocolException;

    okio.Buffer a();

    d_2 a(long value);

    d_2 a(okio.ByteString data);

    d_2 a(String string);

    d_2 c();

    d_2 d(long value);

    @Override
    void flush() throws IOException;

    d_2 write(byte[] bytes);

    d_2 write(byte[] bytes, int offset, int byteCount);

    d_2 writeByte(int value);

    d_2 writeInt(int value);

    d_2 writeShort(int value);
}
