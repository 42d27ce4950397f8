/*
 * Names the kinds of notification events: sent messages, acceptance changes, invite timing and
 * cancellation, rating prompts, business invites, nearby invites and participant changes.
 */
package br.com.torrenor.android.data.api.type;

public enum NotificationActionJson {
    MESSAGE_SENT,
    ACCEPTANCE_CONFIRMED,
    ACCEPTANCE_CREATED,
    ACCEPTANCE_REJECTED,
    INVITE_ABOUT_TO_HAPPEN,
    INVITE_HAPPENS_TODAY,
    INVITE_HAPPENS_NOW,
    INVITE_CANCELED,
    INVITE_TO_RATE,
    BUSINESS_INVITE_CREATED,
    BUSINESS_INVITE_CANCELED_MIN,
    NEARBY_INVITE,
    NEARBY_REJECTED,
    NEARBY_PENDING,
    NEW_PARTICIPANT,
    INVITE_RATED,
    PARTICIPANT_CANCELED
}
