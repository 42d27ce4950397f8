package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

/**
 * The device's push (GCM) registration token.
 */
public class DeviceTokenJson implements Serializable {

    private String token;

    public DeviceTokenJson(String token) {
        this.token = token;
    }
}
