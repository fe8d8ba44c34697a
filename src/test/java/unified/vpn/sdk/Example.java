/*
 * Robolectric example of the basic RemoteServiceSource flow against an in-process service. It
 * registers a real GreetingService binder with the shadow application, binds, runs the main looper
 * so the connect action fires, then queries the mapped service. The test class is itself the
 * mapper: it names the service class and turns the binder back into the service object.
 */
package unified.vpn.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example implements RemoteServiceSource.RemoteServiceMapper<Example.GreetingService> {
    public static class GreetingService extends Service {
        final class LocalBinder extends Binder {
            @NonNull
            GreetingService getService() {
                return GreetingService.this;
            }
        }

        @NonNull
        @Override
        public IBinder onBind(@NonNull Intent intent) {
            return new LocalBinder();
        }

        @NonNull
        public String greet() {
            return "Hello from GreetingService";
        }
    }

    @Override
    public Class<? extends Service> getService() {
        return GreetingService.class;
    }

    @Override
    public GreetingService map(@NonNull IBinder binder) {
        // The cast holds only because the binder registered in run is this service's own
        // LocalBinder; any other binder would throw ClassCastException.
        return ((GreetingService.LocalBinder) binder).getService();
    }

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        // The service is created and bound directly, and its LocalBinder is handed to the shadow,
        // so bindService on this component connects to that instance.
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, GreetingService.class),
                Robolectric.buildService(GreetingService.class).create().get().onBind(new Intent()));

        RemoteServiceSource<GreetingService> source = RemoteServiceSource.newBuilder(this)
                .actionOnConnect(bound -> System.out.println("on connect: " + bound.greet()))
                .build();
        source.bind(application, new Bundle());
        // The connection is delivered on the main looper. Without idling it, neither the connect
        // action nor the query below would see the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Once connected, this prints the greeting. With no service, the "no service" default
        // would be printed instead.
        System.out.println("query: " + source.getIfServiceAvailable("no service", bound -> bound.greet()));
    }
}
