package br.com.torrenor.android.data.timezone.type;

/**
 * Result of a timezone lookup, holding the zone id and status strings exactly as given.
 */
public class Timezone {

    /**
     * Timezone id
     */
    private String timeZoneId;

    /**
     * Status
     */
    private String status;

    /**
     * Create a new timezone.
     *
     * @param timezoneId timezone id
     *
     * @param status     status
     *
     */
    public Timezone(String timezoneId, String status) {
        this.timeZoneId = timezoneId;
        this.status = status;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getStatus() {
        return status;
    }

}
