/*
 * Serializable wrapper that nests a DeviceTokenJson under deviceToken.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class DeviceTokenRequestJson implements Serializable {

    private DeviceTokenJson deviceToken;

    /**
     * Leaves deviceToken null until setDeviceToken is called.
     */
    public DeviceTokenRequestJson() {

    }

    /**
     * Builds the nested DeviceTokenJson from the raw token string.
     */
    public DeviceTokenRequestJson(String token) {
        this.deviceToken = new DeviceTokenJson(token);
    }

    public DeviceTokenJson getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(DeviceTokenJson deviceToken) {
        this.deviceToken = deviceToken;
    }
}
