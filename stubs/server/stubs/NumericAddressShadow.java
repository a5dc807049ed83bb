package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host part for the stubs, not a stand-in: Robolectric's shadow of InetAddressUtils takes any name that resolves for
 * a numeric address, and with stubs/hosts every name resolves, so the OSS SDK would refuse its https endpoint as
 * "https://ip". As on a device, only address literals are numeric. Registered in robolectric.properties (shadows=).
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class NumericAddressShadow {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("[0-9.]+|.*:.*")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
