package d;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

/**
 * Only a(byte), a(s), e(), g() and h() declare checked exceptions; the fixed-size reads such as
 * readInt declare none, so callers need no try block for them.
 */
public interface e_2 extends okio.Source {
    long a(byte value) throws okhttp3.internal.http2.StreamResetException, EOFException, InterruptedIOException, ProtocolException;

    long a(okio.Sink output) throws okhttp3.internal.http2.StreamResetException, EOFException, InterruptedIOException, ProtocolException;

    okio.Buffer a();

    okio.ByteString b(long byteCount);

    short b();

    void c(long byteCount);

    String d();

    byte[] e() throws okhttp3.internal.http2.StreamResetException, EOFException, InterruptedIOException, ProtocolException;

    byte[] e(long byteCount);

    int f();

    boolean g() throws okhttp3.internal.http2.StreamResetException, EOFException, InterruptedIOException, ProtocolException;

    long h() throws okhttp3.internal.http2.StreamResetException, EOFException, InterruptedIOException, ProtocolException;

    InputStream i();

    byte readByte();

    int readInt();

    short readShort();

    void skip(long byteCount);
}
