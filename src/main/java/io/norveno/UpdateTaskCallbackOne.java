package io.norveno;

/**
 * Callback that runs runUpdateTaskOne on the UpdateTask given at creation.
 */
final class UpdateTaskCallbackOne implements Norveno.Callback {

    private final Norveno.UpdateTask task;

    private UpdateTaskCallbackOne(Norveno.UpdateTask task){
        this.task=task;
    }

    public static Norveno.Callback create(Norveno.UpdateTask task){
        return new UpdateTaskCallbackOne(task);
    }

    @Override
    public void callback() {
        Norveno.UpdateTask.runUpdateTaskOne(this.task);
    }
}
