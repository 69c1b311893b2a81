package transport;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.util.ProtoUtil;
import app.util.ProtocolHandler;
import errors.ErrorCode;
import handlers.RequestHandler;
import quic.Stream;

/**
 * The block exchange ("/lite/swap/1.0.0"): each request message on a stream is answered with the
 * request handler's reply; a failed request goes to the error consumer and closes the stream.
 */
public final class Protocol implements ProtocolHandler {
    public final RequestHandler requestHandler;
    public final ErrorCode errorCode;

    public Protocol(RequestHandler requestHandler, ErrorCode errorCode) {
        this.requestHandler = requestHandler;
        this.errorCode = errorCode;
    }

    @Override
    public void onMessage(Stream stream, byte[] data) {
        try {
            byte[] block = requestHandler.apply(data);
            byte[] length = new byte[ProtoUtil.varintSize(block.length)];
            ProtoUtil.writeVarint(block.length, ByteBuffer.wrap(length));
            stream.write(ProtoUtil.concatBytes(length, block), true);
        } catch (Throwable throwable) {
            errorCode.accept(throwable);
            stream.write(new byte[0], true);
        }
    }

    @Override
    public void onClose(Stream stream) {
        // nothing held per stream
    }

    @Override
    public void onReset(Stream stream) {
        // nothing held per stream
    }

    @Override
    public void negotiate(Stream stream) throws IOException {
        stream.write(ProtoUtil.writeStrings("/lite/swap/1.0.0"), false);
    }
}
