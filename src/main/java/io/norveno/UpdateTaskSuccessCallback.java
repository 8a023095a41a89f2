package io.norveno;

/**
 * Callback that runs onUpdateSuccess on the UpdateTask given at creation.
 */
final class UpdateTaskSuccessCallback implements Norveno.Callback {

    private final Norveno.UpdateTask task;

    private UpdateTaskSuccessCallback(Norveno.UpdateTask task){
        this.task=task;
    }

    public static Norveno.Callback create(Norveno.UpdateTask task){
        return new UpdateTaskSuccessCallback(task);
    }

    @Override
    public void callback() {
        Norveno.UpdateTask.onUpdateSuccess(this.task);
    }
}
