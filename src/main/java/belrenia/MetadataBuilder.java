package belrenia;

import com.google.protobuf.x0_2;

import belrenia.pb.Belrenia$Metadata;

/**
 * Builds a Belrenia$Metadata around its default instance.
 */
public final class MetadataBuilder extends x0_2 {

    public MetadataBuilder() {
        super(Belrenia$Metadata.getDefaultInstance());
    }
}
