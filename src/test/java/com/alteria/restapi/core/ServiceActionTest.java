/*
 * Tests ServiceAction end to end against a local HTTPS server that sends each request back as a
 * JSON message, so each test can check exactly what went out. EchoAction points a ServiceAction at
 * that server with a custom header and one allowed parameter name. The tests cover GET, PUT,
 * DELETE, form and JSON POST bodies, a timeout, error answers, a real UpdateCartAction, the
 * Jackson and Gson parsers, and ServiceTask's callback. The server starts once before the class
 * and stops after it.
 */
package com.alteria.restapi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.http.client.HttpResponseException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.UpdateCartAction;
import com.pelleza.android.utils.SessionStore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(AppTestRunner.class)
public class ServiceActionTest {

    private static HttpsServer server;

    /**
     * Answers each request with its method, query, body, X-Test and Content-Type; /fail answers 422 with a
     * code and message, /empty 200 with no body, and /slow after a second.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The key store file must exist under target before the class runs, or no test gets a
        // server.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/server.jks")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes a free port; EchoAction and the cart test read the real one back through
        // getAddress().
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", (HttpExchange exchange) -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // /slow waits a second before answering, which the 200 timeout test relies on.
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
            String query = exchange.getRequestURI().getQuery();
            // A missing query or header prints as null, hence expected strings such as "GET
            // name=a+b&page=2  header null", where the empty body leaves two spaces.
            String echo = exchange.getRequestMethod() + " " + query + " " + body + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " " + exchange.getRequestHeaders().getFirst("Content-Type");
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            // The JSON code 4022 differs from HTTP status 422, so the tests can tell which of the
            // two an exception carries.
            String json = fail ? "{\"code\":4022,\"message\":\"Name is taken\"}"
                    : "{\"code\":7,\"message\":" + org.json.JSONObject.quote(echo) + "}";
            byte[] out = exchange.getRequestURI().getPath().equals("/empty") ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            // In this server -1 means no body at all, while 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders(fail ? 422 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Public fields named after the echo JSON's code and message keys let both parsers fill them.
     */
    public static class EchoResult implements Result {
        public int code;
        public String message;

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    static class EchoAction extends ServiceAction<EchoResult> {
        private final String path;

        EchoAction(String path, HttpMethod method, ServiceParam... params) {
            super(new JacksonParser<EchoResult>(EchoResult.class, EchoResult.class, null), params);
            this.path = path;
            setHttpMethod(method);
            // Every EchoAction sends X-Test: header, which the server echoes as the fourth field.
            addCustomHeaders("X-Test", "header");
        }

        @Override
        protected String getAction() {
            return path;
        }

        @Override
        protected String getBaseURL() {
            return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        @Override
        protected String[] getParamsNames() {
            // Only arguments named name pass through execute: in the GET test skipped is dropped,
            // while page, added as a URL parameter, still goes out.
            return new String[]{"name"};
        }

        @Override
        protected EchoResult returnSuccesfullResult() {
            return null;
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void getPutAndDeleteSendTheirParametersAndParseTheAnswer() throws Exception {
        EchoAction get = new EchoAction("items", HttpMethod.GET);
        get.addUrlParam(new ServiceParam("page", 2));
        assertEquals("GET name=a+b&page=2  header null",
                get.execute(context(), new ServiceParam("name", "a b"), new ServiceParam("skipped", 1)).getMessage());

        EchoAction put = new EchoAction("items", HttpMethod.PUT);
        put.setEntityHelper(new JsonEntityHelper());
        put.addUrlParam(new ServiceParam("page", 2));
        // With the JSON entity helper the allowed parameter goes into a JSON body while page stays
        // in the query.
        EchoResult putResult = put.execute(context(), new ServiceParam("name", "x"));
        assertEquals(7, putResult.getCode());
        assertEquals("PUT page=2 {\"name\":\"x\"} header application/json; charset=UTF-8", putResult.getMessage());

        // A parameter given to the constructor is sent even though id is not among getParamsNames.
        EchoAction delete = new EchoAction("items/3", HttpMethod.DELETE, new ServiceParam("id", 3));
        assertEquals("DELETE id=3  header null", delete.execute(context()).getMessage());

        EchoAction slow = new EchoAction("slow", HttpMethod.GET);
        // 200 is set against the one-second sleep of /slow, so the read must fail with
        // SocketTimeoutException.
        slow.setTimeout(200);
        try {
            slow.execute(context());
            // Thrown outside the catch, so a call that returns normally fails the test.
            throw new AssertionError("no timeout");
        } catch (java.net.SocketTimeoutException expected) {
        }
    }

    @Test
    public void postSendsItsBodyOverHttpsDeclaringItsType() throws Exception {
        EchoAction post = new EchoAction("items", HttpMethod.POST);
        post.setEntityHelper(new JsonEntityHelper());
        assertEquals("POST null {\"name\":\"x\"} header application/json; charset=UTF-8",
                post.execute(context(), new ServiceParam("name", "x")).getMessage());

        // Without an entity helper a POST sends a form body, "x y" encoded as x+y under the form
        // Content-Type.
        EchoAction form = new EchoAction("items", HttpMethod.POST);
        assertEquals("POST null name=x+y header application/x-www-form-urlencoded; charset=UTF-8",
                form.execute(context(), new ServiceParam("name", "x y")).getMessage());

        // /empty answers 200 with no body, and execute returns null for it.
        assertNull(new EchoAction("empty", HttpMethod.POST).execute(context()));
    }

    @Test
    public void anErrorAnswerBecomesHttpResponseExceptionWithItsCodeAndMessage() throws Exception {
        try {
            new EchoAction("fail", HttpMethod.GET).execute(context());
            throw new AssertionError("no exception");
        } catch (HttpResponseException e) {
            // For GET the exception carries the code and message from the JSON body.
            assertEquals(4022, e.getStatusCode());
            assertEquals("Name is taken", e.getMessage());
        }
        try {
            new EchoAction("fail", HttpMethod.POST).execute(context());
            throw new AssertionError("no exception");
        } catch (HttpResponseException e) {
            // For POST the same answer gives the HTTP status and a generic message, so how an
            // error answer is read depends on the method.
            assertEquals(422, e.getStatusCode());
            assertEquals("Service Response 422", e.getMessage());
        }
    }

    @Test
    public void aCartUpdateSendsTheCardAndTokenInItsBodyAlone() throws Exception {
        // UpdateCartAction takes its host from the stored SERVER_URL, so storing the echo server's
        // address sends it there.
        SessionStore.savePreferenceValue(context(), SessionStore.SERVER_URL, "https://127.0.0.1:" + server.getAddress().getPort());
        String echo = new UpdateCartAction(context(), "9", ApiParam.makeParam("oauth_token", "t"),
                ApiParam.makeParam(ApiParam.Key.creditCardNumber, "4111")).execute(context()).getMessage();
        // "PUT null {" shows that neither the token nor the card went into the query, and the card
        // number appears in the JSON body.
        assertTrue(echo, echo.startsWith("PUT null {") && echo.contains("4111"));
    }

    @Test
    public void parsersReadTheResultClassAndApplyTheGivenExclusions() throws Exception {
        String json = "{\"code\":3,\"message\":\"x\"}";
        assertEquals(3, new JacksonParser<EchoResult>(EchoResult.class).parse(
                new java.io.ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).getCode());

        // The strategy skips the field named message, so Gson leaves it null while code is still
        // read.
        com.google.gson.ExclusionStrategy noMessage = new com.google.gson.ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
                return f.getName().equals("message");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };
        EchoResult result = new JsonParser<EchoResult>(EchoResult.class, null, noMessage).parse(
                new java.io.ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        assertEquals(3, result.getCode());
        assertNull(result.getMessage());
    }

    static class RecordingCallback implements TaskCallback<Result> {
        Result result;
        Throwable failure;

        @Override
        public void success(Context c, Result result) {
            this.result = result;
        }

        @Override
        public void fail(Context c, Throwable t) {
            failure = t;
        }
    }

    /**
     * get() waits for the background work, and idling the main looper then runs the callback that
     * ServiceTask posted there; without that idle the fields would still be unset.
     */
    private static RecordingCallback run(Action<?> action) throws Exception {
        ServiceTask task = new ServiceTask(context(), action);
        RecordingCallback callback = new RecordingCallback();
        task.setCallback(callback);
        task.execute();
        task.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    @Test
    public void serviceTaskHandsSuccessAndFailureToItsCallback() throws Exception {
        RecordingCallback ok = run(new EchoAction("items", HttpMethod.GET));
        assertTrue(ok.result.getMessage().startsWith("GET"));
        assertNull(ok.failure);

        RecordingCallback failed = run(new EchoAction("fail", HttpMethod.GET));
        assertNull(failed.result);
        // assertSame on the class requires exactly HttpResponseException, not a subclass or a
        // wrapping exception.
        assertSame(HttpResponseException.class, failed.failure.getClass());
    }
}
