package br.com.torrenor.android.data.place.type;

/**
 * One Places autocomplete prediction. description is the text shown for it; reference is what
 * the details lookup takes.
 */
public class Prediction {

    private String description;
    private String reference;

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

}
