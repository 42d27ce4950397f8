package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

/**
 * The profile details kept apart from UserJson's own fields: occupation, spoken languages and
 * activities of interest. Lists stay null until set.
 */
public class AdditionalInfoJson implements Serializable {

    private String occupation;
    private List<LanguageJson> languages;
    private List<ActivityJson> activities;

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public List<LanguageJson> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguageJson> languages) {
        this.languages = languages;
    }

    public List<ActivityJson> getActivities() {
        return activities;
    }

    public void setActivities(List<ActivityJson> activities) {
        this.activities = activities;
    }
}
