package crypto;

import tech.kwik.agent15.engine.TlsEngine;
import tech.kwik.agent15.engine.TlsMessageParser;

/**
 * What the crypto streams hand received TLS messages to: the engine and the parser that knows the
 * transport parameters extension.
 */
public final class CryptoSettings {
    public final TlsEngine engine;
    public final TlsMessageParser parser;

    public CryptoSettings(TlsEngine engine, TlsMessageParser parser) {
        this.engine = engine;
        this.parser = parser;
    }
}
