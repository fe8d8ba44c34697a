/*
 * Robolectric tests for RemoteServiceSource, with the test class as mapper. A plain Binder is
 * registered with the shadow application for a component that is never started, and map turns that
 * exact binder into "service". The connect and disconnect actions append to events, so the tests
 * can check the order of callbacks. They also check the task that bind returns, the fallback
 * results and the error logging. connect binds and then idles the main looper so the queued
 * connection is delivered.
 */
package unified.vpn.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceSourceTest implements RemoteServiceSource.RemoteServiceMapper<String> {
    private final IBinder binder = new Binder();
    /**
     * Collects action calls and doIfServiceAvailable values in order. Tests compare the whole
     * list.
     */
    private final List<String> events = new ArrayList<>();
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadow = shadowOf(application);
    // never started: bindService gets the binder registered below
    private final ComponentName name = new ComponentName(application, Service.class);
    private final RemoteServiceSource<String> source = RemoteServiceSource.newBuilder(this)
            .actionOnConnect(service -> events.add("connect " + service))
            .actionOnDisconnect(service -> events.add("disconnect " + service))
            .build();

    {
        // Runs after the field initializers above, so every test starts with bindService on name
        // connecting to binder.
        shadow.setComponentNameAndServiceForBindService(name, binder);
    }

    @Override
    public Class<? extends Service> getService() {
        return Service.class;
    }

    @Override
    public String map(@NonNull IBinder service) {
        // The identity check lets only the registered binder map to "service".
        return service == binder ? "service" : "other";
    }

    @NonNull
    private Task<String> connect(@NonNull RemoteServiceSource<String> source) {
        // Returns the bind's own task so callers can compare it with earlier tasks to see whether
        // a fresh bind happened.
        Task<String> task = source.bind(application, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void bindHandsOverMappedServiceOnce() {
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        Task<String> task = source.bind(application, extras);
        // The intent the shadow recorded must target name and carry the extras passed to bind.
        Intent sent = shadow.getNextStartedService();
        assertEquals(name, sent.getComponent());
        assertEquals("value", sent.getStringExtra("key"));

        // A second bind returns the same task, and events show the connect action ran only once.
        assertSame(task, connect(source));
        assertEquals("service", task.getResult());
        assertEquals(asList("connect service"), events);
    }

    @Test
    public void refusedBindFailsAndNextBindTriesAgain() {
        // bindService now returns false for name, so the task has already failed without idling
        // the looper.
        shadow.declareComponentUnbindable(name);
        Task<String> task = source.bind(application, new Bundle());
        VpnException error = (ServiceBindFailedException) task.getError();
        assertEquals("Can not bind remote service", error.getMessage());
        assertEquals("ServiceBindFailedException", error.toTrackerName());
        // A failed bind is not kept: the next bind gets a new task.
        assertNotSame(task, source.bind(application, new Bundle()));
    }

    @Test
    public void disconnectRunsActionAndNextBindBindsAnew() {
        Task<String> first = connect(source);
        // Simulates losing the first connection. This runs the disconnect action and drops the
        // service, so the doIfServiceAvailable below adds nothing.
        shadow.getBoundServiceConnections().get(0).onServiceDisconnected(name);
        source.doIfServiceAvailable(events::add);
        assertNotSame(first, connect(source));

        // This source has no actions, and get(2) is its connection as the third one recorded. Its
        // disconnect adds no events, and the following doIfServiceAvailable adds none either.
        RemoteServiceSource<String> plain = RemoteServiceSource.newBuilder(this).build();
        connect(plain);
        shadow.getBoundServiceConnections().get(2).onServiceDisconnected(name);
        plain.doIfServiceAvailable(events::add);
        assertEquals(asList("connect service", "disconnect service", "connect service"), events);
    }

    @Test
    public void getIfServiceAvailableGivesDefaultWithoutServiceOrOnError() {
        // Before any bind, and again after bind but before idling, there is no service, so the
        // default comes back.
        assertEquals("none", source.getIfServiceAvailable("none", service -> service));
        source.bind(application, new Bundle());
        assertEquals("none", source.getIfServiceAvailable("none", service -> service));
        connect(source);
        assertEquals("service!", source.getIfServiceAvailable("none", service -> service + "!"));

        Exception thrown = new IllegalStateException();
        // A throwing function yields the default. The exception is logged at error level under the
        // RemoteServiceSource tag, with the method name as message.
        assertEquals("none", source.getIfServiceAvailable("none", service -> {
            throw thrown;
        }));
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("RemoteServiceSource").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertEquals("getIfServiceAvailable", logged.msg);
        assertSame(thrown, logged.throwable);
    }

    @Test
    public void doIfServiceAvailableActsOnlyOnConnectedService() {
        // Before connecting the action is skipped; once connected it receives the mapped value
        // "service".
        source.doIfServiceAvailable(events::add);
        connect(source);
        source.doIfServiceAvailable(events::add);
        assertEquals(asList("connect service", "service"), events);

        source.doIfServiceAvailable(service -> {
            throw new IllegalStateException();
        });
        // A throwing action is caught and logged with the method name as its message.
        assertEquals("doIfServiceAvailable", ShadowLog.getLogsForTag("RemoteServiceSource").get(0).msg);
    }
}
