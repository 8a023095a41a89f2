package io.norveno;

/**
 * Callback that runs runUpdateTaskTwo on the UpdateTask given at creation. Otherwise it is
 * identical to UpdateTaskCallbackOne.
 */
final class UpdateTaskCallbackTwo implements Norveno.Callback {

    private final Norveno.UpdateTask task;

    private UpdateTaskCallbackTwo(Norveno.UpdateTask task){
        this.task=task;
    }

    public static Norveno.Callback create(Norveno.UpdateTask task){
        return new UpdateTaskCallbackTwo(task);
    }

    @Override
    public void callback() {
        Norveno.UpdateTask.runUpdateTaskTwo(this.task);
    }
}
