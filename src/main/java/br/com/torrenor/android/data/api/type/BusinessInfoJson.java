package br.com.torrenor.android.data.api.type;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Contact data of a business user. Every field may be null.
 */
public class BusinessInfoJson implements Serializable {

    private String businessName;
    private String appEmail;
    private String website;
    private String cnpj;

    public String getBusinessName() {
        return businessName;
    }

    public String getAppEmail() {
        return appEmail;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * The Brazilian company registration number.
     */
    public String getCnpj() {
        return cnpj;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static BusinessInfoJson fromJson(String json) {
        return new Gson().fromJson(json, BusinessInfoJson.class);
    }
}
