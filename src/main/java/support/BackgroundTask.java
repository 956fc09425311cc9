package support;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Work off the main thread: onPreExecute runs on the caller's thread, doInBackground on an I/O
 * thread, then onPostExecute on the main thread with its result.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Shared by all tasks; every result is posted to the main looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    /** Called on the main thread once doInBackground has returned. */
    void deliver(Result result) {
        onPostExecute(result);
    }

    @SuppressWarnings("unchecked")
    public BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        // Runs on RxJava's I/O scheduler, which tests can swap for a trampoline to run the work in
        // place.
        Schedulers.io().scheduleDirect(() -> {
            final Result result = doInBackground(params);
            // Posted even for a null result; deliver is the step subclasses override.
            MAIN.post(() -> deliver(result));
        });
        return this;
    }
}
