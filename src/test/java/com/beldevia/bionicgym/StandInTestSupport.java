package com.beldevia.bionicgym;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import soapstandin.SoapServiceStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SOAP stand-in on a free port for each test and points the app at it, as the start
 * command does; helpers drive the app's screens and wait for its tasks.
 */
public abstract class StandInTestSupport {
    protected SoapServiceStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new SoapServiceStandIn(Paths.get("stubs/server/soapstandin/catalogue.txt"));
        ApisList.prodBaseURL = "http://127.0.0.1:" + standIn.start(0) + SoapServiceStandIn.PATH;
        startProviders();
    }

    /** Android creates the manifest's content providers (Picasso's among them) when the app starts; Robolectric waits for a first use. */
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Runs the main looper until the condition holds, while the app's tasks talk to the stand-in. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Opens the activity that the given one started last, as Android would. */
    public static <T extends Activity> T opened(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("opened " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The text of the dialog shown last: an alert's message, or the custom dialog's text. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView message = dialog.findViewById(R.id.dialog_text);
        if (message == null) {
            message = dialog.findViewById(android.R.id.message);
        }
        return message == null ? "" : message.getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void waitForDialog(String text) {
        waitFor(() -> text.equals(dialogText()));
    }

    public static void waitForStart(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Saves the credentials as the remember-me box does. */
    public static void remember(String email) {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesUtility.saveBooleanToSp(context, "isRemember", true);
        PreferencesUtility.saveStringToSp(context, "username", email);
        PreferencesUtility.saveStringToSp(context, "password", "0000");
    }

    /** A registered, agreed user signed in by the splash screen: the main screen it opens. */
    public static MainActivity signedIn(String email) throws Exception {
        registerUser(email, true);
        remember(email);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return opened(splash, MainActivity.class);
    }

    public static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The signed-in user's row as the stand-in gives it. */
    public static SoapObject userRow(String email, String password) throws Exception {
        return (SoapObject) ((SoapObject) call(ApisList.checkUserLogin, "_username", email, "_password", password)).getProperty(0);
    }

    /** A SOAP call of the service made straight to the stand-in, as another device would. */
    public static Object call(String method, Object... params) throws Exception {
        SoapObject request = new SoapObject(ApisList.nameSpace, method);
        for (int i = 0; i < params.length; i += 2) {
            request.addProperty((String) params[i], params[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(ApisList.getBaseURL()).call(ApisList.nameSpace + method, envelope);
        return envelope.getResponse();
    }

    /** Points the app at a service whose sign-in reply holds the user's id and no other field. */
    public static HttpServer serviceAnsweringIdOnly() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<checkUserLoginResponse xmlns=\"http://bionicGym.com/\"><checkUserLoginResult><User><usrID>7</usrID>"
                    + "</User></checkUserLoginResult></checkUserLoginResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        ApisList.prodBaseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** Registers a user at the stand-in; with agreed, the user has also accepted the terms. */
    public static String registerUser(String email, boolean agreed) throws Exception {
        String id = call(ApisList.registerUser, "_usrName", "Ann", "_usrEmail", email, "_usrPhone", "",
                "_usrPromoCode", "", "_usrType", "1", "_usrUsername", email, "_usrPassword", "0000").toString();
        if (agreed) {
            call(ApisList.toggleOptIn, "_usrID", id, "_Flag", true);
        }
        return id;
    }
}
