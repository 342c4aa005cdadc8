package com.pelleza.android;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import restserver.PushTokenService;

/**
 * Robolectric's runner, with parts of the host that it leaves out: org.apache.http comes from
 * httpclient 4.5, not from the legacy classes of the same names that android-all holds, the
 * manifest's content providers are installed when the app starts, as Android does, no service
 * gives an advertising id, and the shadows below (listed in robolectric.properties) do what
 * Android and Play services would.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.bootstrappedClass(NoAdvertisingId.class).getMethod("declare").invoke(null);
    }

    /** No service here gives an advertising id, which the Facebook SDK asks for: binding to it fails, as on a device without one. */
    public static class NoAdvertisingId {
        public static void declare() {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        }
    }

    /**
     * Android's HttpURLConnection sends a GET in chunked streaming mode, which the JDK's refuses:
     * the Facebook SDK's Graph connections open as its own do, without that mode.
     */
    @Implements(className = "com.facebook.GraphRequest$Companion")
    public static class GraphConnectionShadow {
        @RealObject
        private Object companion;

        @Implementation
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", ReflectionHelpers.callInstanceMethod(companion, "getUserAgent"));
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }

    /** Play services answers FirebaseMessaging.getToken() with the token that FCM's token service issues to the app. */
    @Implements(FirebaseMessaging.class)
    public static class FirebaseMessagingShadow {
        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult(PushTokenService.token(FirebaseApp.getInstance().getOptions().getApplicationId()));
        }
    }
}
