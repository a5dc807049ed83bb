package com.fennolor.parentsassistant.fun.updateinfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * The host's part: Robolectric's own shadow of libcore's InetAddressUtils resolves any name to decide whether it is
 * a numeric address, so every host name that resolves (all of them here, through stubs/hosts) counts as an IP and
 * the OSS SDK refuses its https endpoint. A device parses literals only; so does this.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowNumericAddress {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}") && !address.contains(":")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (Exception e) {
            return null;
        }
    }
}
