package io.norveno;

/**
 * Callback that runs onUpdateFailure on the UpdateTask given at creation.
 */
final class UpdateTaskFailureCallback implements Norveno.Callback {

    private final Norveno.UpdateTask task;

    private UpdateTaskFailureCallback(Norveno.UpdateTask task){
        this.task=task;
    }

    public static Norveno.Callback create(Norveno.UpdateTask task){
        return new UpdateTaskFailureCallback(task);
    }

    @Override
    public void callback() {
        Norveno.UpdateTask.onUpdateFailure(this.task);
    }
}
