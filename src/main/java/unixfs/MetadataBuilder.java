package unixfs;

import com.google.protobuf.x0_2;

import unixfs.pb.Unixfs$Metadata;

/**
 * Builds a Unixfs$Metadata around its default instance.
 */
public final class MetadataBuilder extends x0_2 {

    public MetadataBuilder() {
        super(Unixfs$Metadata.getDefaultInstance());
    }
}
