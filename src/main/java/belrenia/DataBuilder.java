package belrenia;

import com.google.protobuf.x0_2;

import belrenia.pb.Belrenia$Data;

/**
 * Builds a Belrenia$Data: d() before each Belrenia$Data.set...Of(h, value), then b().
 */
public final class DataBuilder extends x0_2 {

    public DataBuilder() {
        super(Belrenia$Data.getDefaultInstance());
    }
}
