package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread per authority, so the work on one provider runs in order and a slow
 * provider doesn't hold up the others.
 */
public class ProviderExecutor implements Executor {
    private static final HashMap<String, ProviderExecutor> sExecutors = new HashMap<>();

    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    public static ProviderExecutor forAuthority(String authority) {
        synchronized (sExecutors) {
            ProviderExecutor executor = sExecutors.get(authority);
            if (executor == null) {
                executor = new ProviderExecutor();
                sExecutors.put(authority, executor);
            }
            return executor;
        }
    }

    @SafeVarargs
    public final <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(this, params);
    }

    @Override
    public void execute(Runnable command) {
        mExecutor.execute(command);
    }
}
