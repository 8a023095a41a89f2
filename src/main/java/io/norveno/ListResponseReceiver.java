/*
 * Hands each response code and result, cast to ArrayList, to Norveno.handleListResponse for the
 * bound Norveno instance; a result of another type throws ClassCastException.
 */
package io.norveno;

import java.util.ArrayList;

final class ListResponseReceiver implements IApi_Request.ResponseReceiver {

    private final Norveno norveno;

    private ListResponseReceiver(Norveno norveno){
        this.norveno=norveno;
    }

    public static IApi_Request.ResponseReceiver create(Norveno norveno){
        return new ListResponseReceiver(norveno);
    }

    @Override
    public void onResponse(int responseCode, Object result) {
        Norveno.handleListResponse(this.norveno, responseCode,(ArrayList) result);
    }
}
