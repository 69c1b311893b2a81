package unixfs;

import com.google.protobuf.MessageBuilder;

import unixfs.pb.Unixfs$Data;

/**
 * Builds a Unixfs$Data: copyOnWriteMessage() before each Unixfs$Data.set...Of(message, value),
 * then build().
 */
public final class DataBuilder extends MessageBuilder {

    public DataBuilder() {
        super(Unixfs$Data.getDefaultInstance());
    }
}
