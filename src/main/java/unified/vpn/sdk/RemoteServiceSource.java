/*
 * Binds to an Android service and exposes the object mapped from its binder as a Task that callers
 * can await or query without blocking. bind starts the binding once and gives every later caller
 * the same pending or completed task. The inner connection fills that task when the service
 * connects and cancels it when the service disconnects. The mapper names the service class and
 * turns the binder into T. The builder's connect and disconnect actions run against that T at
 * those two moments. serviceSource is the shared state: null means not bound, so bind may start
 * again and the query helpers fall back.
 */
package unified.vpn.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.bolts.TaskCompletionSource;

/*package*/ class RemoteServiceSource<T> {
    @NonNull
    private final Logger logger;
    @NonNull
    private final Consumer<T> actionOnDisconnect;
    @NonNull
    private final Consumer<T> actionOnConnect;
    @NonNull
    private final RemoteServiceMapper<T> mapper;

    /**
     * Identifies the live connection; callbacks arriving on any other connection object are
     * ignored.
     */
    @Nullable
    private HydraServiceConnection serviceConnection;
    @Nullable
    private TaskCompletionSource<T> serviceSource;

    @NonNull
    public static <T> Builder<T> newBuilder(@NonNull RemoteServiceMapper<T> mapper) {
        return new Builder<>(mapper);
    }

    private RemoteServiceSource(@NonNull Builder<T> builder) {
        this.logger = Logger.create("RemoteServiceSource");
        this.actionOnDisconnect = builder.actionOnDisconnect;
        this.actionOnConnect = builder.actionOnConnect;
        this.mapper = builder.mapper;
    }

    @NonNull
    public synchronized Task<T> bind(@NonNull Context context, @NonNull Bundle startExtras) {
        // Only the first call, or the first call after a failed bind or a disconnect, starts a new
        // binding; other calls reuse the current task.
        if (serviceSource == null) {
            serviceSource = new TaskCompletionSource<>();
            serviceConnection = new HydraServiceConnection();
            Intent intent = new Intent(context, mapper.getService());
            intent.putExtras(startExtras);
            boolean bindResult = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!bindResult) {
                // The field is cleared so a later bind can retry, while this caller still receives
                // the failed task.
                serviceSource.trySetError(new ServiceBindFailedException());
                TaskCompletionSource<T> errorTask = serviceSource;
                serviceSource = null;
                return errorTask.getTask();
            }
        }

        return serviceSource.getTask();
    }

    @NonNull
    public <K> K getIfServiceAvailable(@NonNull K defaultValue, @NonNull Function<T, K> function) {
        if (serviceSource == null) {
            return defaultValue;
        }
        T vpnControlService = serviceSource.getTask().getResult();
        if (vpnControlService != null) {
            try {
                return function.apply(vpnControlService);
            } catch (Exception e) {
                logger.error(e, "getIfServiceAvailable");
            }
        }
        return defaultValue;
    }

    /**
     * Uses the same non-blocking check as getIfServiceAvailable but returns nothing; exceptions
     * from consumer are logged and swallowed.
     */
    public void doIfServiceAvailable(@NonNull Consumer<T> consumer) {
        if (serviceSource == null) {
            return;
        }
        T vpnControlService = serviceSource.getTask().getResult();
        if (vpnControlService != null) {
            try {
                consumer.accept(vpnControlService);
            } catch (Exception e) {
                logger.error(e, "doIfServiceAvailable");
            }
        }
    }

    private class HydraServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(@NonNull ComponentName name, @NonNull IBinder service) {
            // Drops callbacks from a stale connection and callbacks that arrive after a disconnect
            // has cleared the task.
            if (serviceConnection != this || serviceSource == null) {
                return;
            }
            T vpnControlService = mapper.map(service);
            // If the task already holds a result, a fresh completed source replaces it so readers
            // see the newly mapped service.
            if (!serviceSource.trySetResult(vpnControlService)) {
                serviceSource = new TaskCompletionSource<>();
                serviceSource.setResult(vpnControlService);
            }
            doIfServiceAvailable(actionOnConnect);
        }

        @Override
        public void onServiceDisconnected(@NonNull ComponentName name) {
            if (serviceConnection != this || serviceSource == null) {
                return;
            }
            // The disconnect action must run before the task is cancelled and cleared, because
            // doIfServiceAvailable does nothing once serviceSource is null.
            doIfServiceAvailable(actionOnDisconnect);

            serviceSource.trySetCancelled();
            serviceSource = null;
        }
    }

    interface RemoteServiceMapper<T> {
        Class<? extends Service> getService();

        T map(@NonNull IBinder binder);
    }

    /**
     * Both actions default to the shared no-op consumer, so only the mapper has to be supplied.
     */
    public static final class Builder<T> {
        @NonNull
        private final RemoteServiceMapper<T> mapper;
        @NonNull
        private Consumer<T> actionOnDisconnect = EmptyConsumer.getEmptyConsumer();
        @NonNull
        private Consumer<T> actionOnConnect = EmptyConsumer.getEmptyConsumer();

        private Builder(@NonNull RemoteServiceMapper<T> mapper) {
            this.mapper = mapper;
        }

        @NonNull
        public Builder<T> actionOnDisconnect(@NonNull Consumer<T> val) {
            actionOnDisconnect = val;
            return this;
        }

        @NonNull
        public Builder<T> actionOnConnect(@NonNull Consumer<T> val) {
            actionOnConnect = val;
            return this;
        }

        @NonNull
        public RemoteServiceSource<T> build() {
            return new RemoteServiceSource<>(this);
        }
    }
}
