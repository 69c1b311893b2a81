package settings;

import java.time.Duration;
import java.time.temporal.TemporalAmount;

public final class Settings {

    /**
     * How long a published name record stays valid.
     */
    public static final TemporalAmount IPNS_RECORD_LIFETIME = Duration.ofHours(48);

    private Settings() {
    }
}
