/*
 * Runs the push SDK against a Moquette MQTT broker started in the test JVM, with the Android parts
 * supplied by Robolectric. setUp starts the broker on a free local port that accepts only user
 * "trainee" with password "secret", binds Paho's MqttService so the SDK can reach it, and
 * registers receivers for the SDK's broadcasts. Every callback and broadcast is appended as a
 * string to the shared events list, which await polls. init hands the options to HDPush and then
 * runs the PushService that init asked to start, and tearDown disconnects the client before
 * stopping the broker.
 */
package com.dalvomex.hap.hd_push.sdk;

import android.app.*;
import android.content.*;
import android.util.Log;

import com.dalvomex.hap.stub.Host;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HDPushTest {
    /**
     * Prefix of the broadcast actions the receivers listen for, e.g. P + "connectSuccess".
     */
    static final String P = "com.dalvomex.hap.hd_push.sdk.";
    Server broker;
    String uri;
    Application app;
    /**
     * A copy-on-write list, so callbacks and receivers can append while await iterates over it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records each SDK callback as a string. connectError casts the cause to MqttException so its
     * reason code can be matched, and connectLost records only whether a cause was given.
     */
    final PushCallback callback = new PushCallback() {
        public void connectSuccess() { events.add("connectSuccess"); }
        public void connectError(Throwable cause) { events.add("connectError " + ((MqttException) cause).getReasonCode()); }
        public void connectLost(Throwable cause) { events.add("connectLost " + (cause != null)); }
        public void messageArrived(String topic, String message) { events.add(topic + " " + message); }
        public void notificationClicked(String content) { events.add("clicked " + content); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Binding port 0 makes the OS pick a free port; the socket is closed before the broker
        // starts so the broker can bind that port.
        ServerSocket s = new ServerSocket(0);
        uri = "tcp://127.0.0.1:" + s.getLocalPort();
        Properties p = new Properties();
        p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "" + s.getLocalPort());
        s.close();
        // No websocket listener, persistence kept in memory and Netty without epoll; anonymous
        // clients are refused, so the authenticator below decides every connection.
        p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        p.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
        broker = new Server();
        // Only trainee/secret passes, so any other password fails authentication, which the
        // wrong-password test depends on.
        broker.startServer(new MemoryConfig(p), null, null, new IAuthenticator() {
            public boolean checkValid(String clientId, String user, byte[] pwd) {
                return "trainee".equals(user) && "secret".equals(new String(pwd));
            }
        }, null);
        // Robolectric does not bind real services, so the MqttService binder is registered for its
        // component and the SDK's bindService receives it.
        MqttService svc = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), svc.onBind(new Intent()));
        // One receiver per SDK broadcast, recorded as "b:" plus the action name and the "message"
        // extra if there is one, e.g. "b:messageArrived hello".
        for (final String a : new String[]{"connectSuccess", "connectError", "connectLost", "messageArrived"}) {
            app.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context c, Intent i) {
                    events.add("b:" + a + (i.hasExtra("message") ? " " + i.getStringExtra("message") : ""));
                }
            }, new IntentFilter(P + a));
        }
    }

    @After
    public void tearDown() {
        // Disconnects the static HDPush client first; broker is null when a test has already
        // stopped it.
        HDPush.disConnect();
        if (broker != null) broker.stopServer();
    }

    /** The app's part as the class comment shows, then the host starts the service init asked for. */
    void init(String pwd) {
        PushOption option = new PushOption();
        option.setUri(uri);
        option.setClientId("device-1");
        option.setUserName("trainee");
        option.setPassWord(pwd);
        // Must come before startPushService, which looks for the service start this call records.
        HDPush.init(app, option, callback);
        startPushService();
    }

    void startPushService() {
        // Skips recorded service starts until the one for PushService, then creates that service
        // with the same intent and runs onStartCommand, because Robolectric only records
        // startService calls.
        Intent i;
        while (!(i = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(PushService.class.getName())) ;
        Robolectric.buildService(PushService.class, i).create().startCommand(0, 1);
    }

    void await(final String... es) throws Exception {
        // Polls until every expected event is present; on failure the message shows all events
        // seen.
        assertTrue(events + " lacks " + Arrays.toString(es), Host.waitFor(new Callable<Boolean>() {
            public Boolean call() { return events.containsAll(Arrays.asList(es)); }
        }));
    }

    /**
     * A separate plain Paho client with the same credentials, which records each message it
     * receives as "topic payload".
     */
    MqttClient peer(String id, final List<String> seen) throws Exception {
        MqttClient c = new MqttClient(uri, id, new MemoryPersistence());
        c.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) { }
            public void messageArrived(String t, MqttMessage m) { seen.add(t + " " + new String(m.getPayload())); }
            public void deliveryComplete(IMqttDeliveryToken t) { }
        });
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName("trainee");
        o.setPassword("secret".toCharArray());
        c.connect(o);
        return c;
    }

    /**
     * Finds a posted notification by its content title, or returns null.
     */
    Notification notification(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (title.equals(shadowOf(n).getContentTitle().toString())) return n;
        return null;
    }

    @Test
    public void pushConnectsDeliversNotifiesAndCloses() throws Exception {
        init("secret");
        await("connectSuccess", "b:connectSuccess");
        List<String> seen = new CopyOnWriteArrayList<>();
        MqttClient peer = peer("peer", seen);
        // The peer watches the device's whole topic tree, so it also sees what the SDK publishes
        // there.
        peer.subscribe("$client/device-1/#", 1);
        peer.publish("$client/device-1/x", "hello".getBytes(), 1, true);
        await("$client/device-1/x hello", "b:messageArrived hello");
        // After delivery an empty payload is expected on the same topic; in MQTT a retained empty
        // message removes the retained copy, which the late subscriber below checks.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() { return seen.contains("$client/device-1/x "); }
        }));
        List<String> late = new CopyOnWriteArrayList<>();
        peer("late", late).subscribe("$client/device-1/x", 1);
        // Gives the broker time to send a retained copy on subscribe, had one remained.
        Thread.sleep(300);
        assertEquals("retained copy cleared", Collections.emptyList(), late);

        // A notice with title, body and content: the notification uses title and body, and a click
        // hands back the content as JSON.
        String notice = "{\"messageType\":\"notice\",\"messageTitle\":\"考试\",\"messageBody\":\"明天考试\",\"content\":{\"id\":7}}";
        peer.publish("$client/device-1/n", notice.getBytes(), 1, false);
        await("$client/device-1/n " + notice);
        // A notice with no title or body, which falls back to title "培训" and text "您有条新消息".
        peer.publish("$client/device-1/n", "{\"messageType\":\"notice\"}".getBytes(), 1, false);
        await("$client/device-1/n {\"messageType\":\"notice\"}");
        assertEquals("明天考试", shadowOf(notification("考试")).getContentText().toString());
        assertEquals("您有条新消息", shadowOf(notification("培训")).getContentText().toString());
        // Sending each contentIntent stands in for a tap; the second notice has no content, so the
        // click reports "null".
        notification("考试").contentIntent.send();
        notification("培训").contentIntent.send();
        await("clicked {\"id\":7}", "clicked null");
        // Exactly three arrivals (x and two notices), so the empty message on x is not reported
        // through messageArrived.
        int arrived = 0;
        for (String e : events) if (e.startsWith("$client")) arrived++;
        assertEquals(events.toString(), 3, arrived);

        // After disConnect, publish neither throws nor delivers: the broker lists only the two
        // peers, and "after" never reaches them.
        HDPush.disConnect();
        HDPush.publish("$client/device-1/z", "after", 1, false);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() { return broker.listConnectedClients().size() == 2; }
        }));
        assertFalse(seen.contains("$client/device-1/z after"));
        events.clear();
        // Clears old starts so startPushService picks up the start that RemoteService makes, and
        // reconnects without init being called again.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        startPushService();
        await("connectSuccess");
        peer.publish("$client/device-1/y", "again".getBytes(), 1, false);
        await("$client/device-1/y again");
        peer.disconnect();
    }

    @Test
    public void wrongPasswordGivesConnectErrorAndStoppedBrokerConnectLost() throws Exception {
        // A wrong password ends in connectError with the failed-authentication code plus its
        // broadcast, and never connectSuccess.
        init("wrong");
        await("connectError " + MqttException.REASON_CODE_FAILED_AUTHENTICATION, "b:connectError");
        assertFalse(events.contains("connectSuccess"));
        init("secret");
        await("connectSuccess");
        broker.stopServer();
        // Set to null so tearDown does not stop the broker a second time.
        broker = null;
        await("connectLost true", "b:connectLost");
    }

    @Test
    public void readmeExample() throws Exception {
        final Context context = app;
        PushOption option = new PushOption();
        option.setUri(uri);
        option.setClientId("device-1");
        option.setUserName("trainee");
        option.setPassWord("secret");
        HDPush.init(context, option, new PushCallback() {
            public void connectSuccess() {
                try {
                    HDPush.subscribe(context, "news/all", 1);
                    HDPush.publish("news/all", "hello", 1, false);
                } catch (MqttException e) {
                    Log.e("push", "subscribe/publish", e);
                }
            }
            public void connectError(Throwable cause) { Log.e("push", "connect", cause); }
            public void connectLost(Throwable cause) { Log.w("push", "lost", cause); }
            public void messageArrived(String topic, String message) { Log.i("push", topic + ": " + message); }
            public void notificationClicked(String content) { Log.i("push", "clicked: " + content); }
        });
        startPushService();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("push"))
                    if (l.msg.equals("news/all: hello")) return true;
                return false;
            }
        }));
    }
}
