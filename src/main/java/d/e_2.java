package d;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

/**
 * Only a(byte), a(s), e(), g() and h() declare checked exceptions; the fixed-size reads such as
 * readInt declare none, so callers need no try block for them.
 */
public interface e_2 extends t {
    long a(byte value) throws c.f0.g.p, EOFException, InterruptedIOException, ProtocolException;

    long a(s output) throws c.f0.g.p, EOFException, InterruptedIOException, ProtocolException;

    c_2 a();

    f b(long byteCount);

    short b();

    void c(long byteCount);

    String d();

    byte[] e() throws c.f0.g.p, EOFException, InterruptedIOException, ProtocolException;

    byte[] e(long byteCount);

    int f();

    boolean g() throws c.f0.g.p, EOFException, InterruptedIOException, ProtocolException;

    long h() throws c.f0.g.p, EOFException, InterruptedIOException, ProtocolException;

    InputStream i();

    byte readByte();

    int readInt();

    short readShort();

    void skip(long byteCount);
}
