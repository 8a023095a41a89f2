/*
 * Keeps the event name next to the Norveno instance, so Norveno.onTrackEventResponse learns which
 * event each response belongs to; a result that is not an IE_Message throws ClassCastException.
 */
package io.norveno;

final class TrackEventReceiver implements IApi_Request.ResponseReceiver {

    private final Norveno norveno;
    private final String eventName;

    private TrackEventReceiver(Norveno norveno, String eventName) {
        this.norveno=norveno;
        this.eventName=eventName;
    }

    public static IApi_Request.ResponseReceiver create(Norveno norveno, String eventName){
        return new TrackEventReceiver(norveno,eventName);
    }

    @Override
    public void onResponse(int responseCode, Object result) {
        Norveno.onTrackEventResponse(this.norveno, this.eventName, responseCode, (IE_Message) result);
    }
}
