package unixfs;

import com.google.protobuf.MessageBuilder;

import unixfs.pb.Unixfs$Metadata;

/**
 * Builds a Unixfs$Metadata around its default instance.
 */
public final class MetadataBuilder extends MessageBuilder {

    public MetadataBuilder() {
        super(Unixfs$Metadata.getDefaultInstance());
    }
}
