/*
 * Forwards each register-user response code to RegisterUserTask.receiveRegisterResponse with the
 * bound task; the result is cast to Void, so any non-null result throws ClassCastException.
 */
package io.norveno;

final class RegisterUserResponseReceiver implements IApi_Request.ResponseReceiver {

    private final Norveno.RegisterUserTask task;

    private RegisterUserResponseReceiver(Norveno.RegisterUserTask task){
        this.task=task;
    }

    public static IApi_Request.ResponseReceiver create(Norveno.RegisterUserTask task){
        return new RegisterUserResponseReceiver(task);
    }

    @Override
    public void onResponse(int responseCode, Object result) {
        Norveno.RegisterUserTask.receiveRegisterResponse(this.task, responseCode, (Void)result);
    }
}
