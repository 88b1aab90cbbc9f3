/*
 * JUnit rule used per test. Before each test it starts a MockWebServer, points the
 * kdaberlinda.baseUrl system property at it, nulls WebService's private static instance by
 * reflection and clears LocationService.IS_SERVICE_RUNNING. A test queues replies with reply and
 * then calls answer, which takes the request, waits for OkHttp to finish the call and idles the
 * main looper. This way the response callback has already run when the test asserts.
 */
package br.pa.prodepa.kdaberlinda;

import android.os.Looper;

import br.pa.prodepa.kdaberlinda.services.LocationService;
import br.pa.prodepa.kdaberlinda.webservice.WebService;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web service on this machine for one test: WebService is rebuilt against it, and the app's
 * static state is reset, since the app's classes outlive a test.
 */
public class WebServiceRule extends ExternalResource {

    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        // MockWebServer picks a free port when it starts, so the URL differs per test and can only
        // be set after start.
        System.setProperty("kdaberlinda.baseUrl", server.url("/").toString());
        field(WebService.class, "instance").set(null, null);
        LocationService.IS_SERVICE_RUNNING = false;
    }

    @Override
    protected void after() {
        // Errors from shutting down are swallowed, so they never replace the test's own outcome.
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /**
     * The values are concatenated unescaped into JSON; for example, reply(3, "x", 15) queues
     * {"status":3,"resposta":"x","tempo_servico":15}.
     */
    public void reply(int status, String resposta, int tempoServico) {
        server.enqueue(new MockResponse().setBody("{\"status\":" + status + ",\"resposta\":\"" + resposta
                + "\",\"tempo_servico\":" + tempoServico + "}"));
    }

    /**
     * Takes the next request and waits until its call is over, then runs the callback that
     * Retrofit posted to the main thread.
     */
    public RecordedRequest answer() throws Exception {
        // Gives up after five seconds and fails with a message, instead of blocking the test
        // forever.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the web service", request);
        Retrofit retrofit = (Retrofit) field(WebService.class, "retrofit").get(WebService.getInstance());
        OkHttpClient client = (OkHttpClient) retrofit.callFactory();
        // Polls for up to about five seconds until the client's dispatcher has no running calls;
        // by then Retrofit has posted its callback to the main looper, which idle runs.
        for (int i = 0; i < 500 && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
