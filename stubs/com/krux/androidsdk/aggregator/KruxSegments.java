package com.krux.androidsdk.aggregator;

/**
 * A stand-in for the Krux SDK's segments callback (see KruxEventAggregator), which cannot be had
 * here.
 */
public interface KruxSegments {
    void getSegments(String segments);
}
