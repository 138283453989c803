// Stand-in for the device-identifier SDK's id holder: the members the SDK reads.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
