/*
 * Forwards each set-attributes response code to SetAttributesTask.receiveSetAttributesResponse
 * with the bound task; the result is cast to Void, so any non-null result throws
 * ClassCastException.
 */
package io.norveno;

final class SetAttributesResponseReceiver implements IApi_Request.ResponseReceiver {

    private final Norveno.SetAttributesTask task;

    private SetAttributesResponseReceiver(Norveno.SetAttributesTask task) {
        this.task = task;
    }

    public static IApi_Request.ResponseReceiver create(Norveno.SetAttributesTask task){
        return new SetAttributesResponseReceiver(task);
    }

    @Override
    public void onResponse(int responseCode, Object result) {
        Norveno.SetAttributesTask.receiveSetAttributesResponse(this.task, responseCode, (Void)result);
    }
}
