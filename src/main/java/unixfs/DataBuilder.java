package unixfs;

import com.google.protobuf.x0_2;

import unixfs.pb.Unixfs$Data;

/**
 * Builds a Unixfs$Data: d() before each Unixfs$Data.set...Of(h, value), then b().
 */
public final class DataBuilder extends x0_2 {

    public DataBuilder() {
        super(Unixfs$Data.getDefaultInstance());
    }
}
