package com.heytap.nearx.track.internal.cloudctrl;

import com.heytap.nearx.track.internal.base.TimeoutTask;
import com.heytap.nearx.track.internal.health.HealthLevel;

/**
 * The tracker's cloud-controlled settings, each with its default while the cloud has none.
 */
public interface ISDKConfigService {

    void fetchUploadHost(TimeoutTask<String> callback);

    long getUploadIntervalTime();

    int getUploadIntervalCount();

    /** Milliseconds that non-core events are kept. */
    long getClearNotCoreTimeout();

    long getAccountIntervalTime();

    void fetchTroubleConfig(HealthLevel level, TimeoutTask<SDKConfigService.TroubleConfig> callback);

    /** Milliseconds that a callback waits for the cloud before it goes on with its default. */
    long getCwrTimeout();

    /** Days that core events are kept. */
    int getExpirationDate();
}
