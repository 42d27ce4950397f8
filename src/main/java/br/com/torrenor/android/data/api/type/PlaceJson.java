package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

/**
 * A place: its name, address with coordinates and price range. price is null when unknown.
 */
public class PlaceJson implements Serializable {

    private String name;
    private AddressJson address;
    private PriceJson price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AddressJson getAddress() {
        return address;
    }

    public void setAddress(AddressJson address) {
        this.address = address;
    }

    public PriceJson getPrice() {
        return price;
    }
}
