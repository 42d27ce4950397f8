/*
 * Holds a details reply: the status string sent by the service and the Place it describes.
 */
package br.com.torrenor.android.data.place.type;

public class PlaceResult {

    private String status;
    private Place result;

    public PlaceResult(String status, Place result) {
        this.status = status;
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public Place getResult() {
        return result;
    }

}
