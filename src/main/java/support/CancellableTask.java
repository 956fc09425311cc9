package support;

/**
 * A BackgroundTask that can be cancelled before its result is delivered; a cancelled task never
 * calls onPostExecute.
 */
public abstract class CancellableTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

    private volatile boolean cancelled;
    /**
     * Volatile because cancel may come from any thread while deliver runs on the main thread.
     */
    private volatile boolean finished;

    /** True while the task has neither delivered its result nor been cancelled. */
    public boolean getStatus() {
        return !finished && !cancelled;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        // Work already running is not interrupted; only the delivery of its result is dropped.
        cancelled = true;
    }

    @Override
    void deliver(Result result) {
        // Marked finished even when cancelled, so getStatus stays false afterwards.
        finished = true;
        if (!cancelled) {
            onPostExecute(result);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public CancellableTask<Params, Progress, Result> execute(Params... params) {
        super.execute(params);
        return this;
    }
}
