/*
 * Stand-in for Facebook's and Google's sign-in services, which can't be had here. It keeps
 * Facebook and Google accounts, answers the app's sign-in intents as those services do when an
 * account signs in, with a token that it issues, and serves Facebook Graph's GET /me over HTTPS
 * on 127.0.0.1 for the tokens that it issued.
 */
package restserver;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * Start it with {@link #start()}; Graph listens on {@link #graphPort()}, where the app asks for
 * https://graph.localhost:PORT once the Facebook SDK's domain is localhost:PORT.
 */
public class SignInServer {

    private final HttpsServer graph;
    private final Map<String, ObjectNode> facebookAccounts = new HashMap<>();
    private final Map<String, String> facebookTokens = new HashMap<>();
    private final Map<String, String> googleAccounts = new HashMap<>();

    private SignInServer() throws Exception {
        graph = RestServer.listen(0, this::graph);
    }

    public static SignInServer start() throws Exception {
        return new SignInServer();
    }

    public int graphPort() {
        return graph.getAddress().getPort();
    }

    public void stop() {
        graph.stop(0);
    }

    public synchronized void addFacebookAccount(String id, String email, String firstName, String lastName) {
        ObjectNode account = RestServer.JSON.createObjectNode();
        account.put("id", id).put("email", email).put("first_name", firstName).put("last_name", lastName);
        facebookAccounts.put(id, account);
    }

    /** A removed account's tokens are refused. */
    public synchronized void removeFacebookAccount(String id) {
        facebookAccounts.remove(id);
    }

    public synchronized void addGoogleAccount(String id, String email) {
        googleAccounts.put(id, email);
    }

    /** Answers the intent that the app's Facebook button started, as Facebook's login does when this account signs in. */
    public synchronized Intent facebookLogin(Intent asked, String id) {
        LoginClient.Request request = asked.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        String token = UUID.randomUUID().toString();
        facebookTokens.put(token, id);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), id, request.getPermissions(), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }

    /** Answers the app's Google sign-in intent as Google's sign-in does when this account signs in: it is kept as signed in. */
    public synchronized Intent googleSignIn(Context context, String id) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, UUID.randomUUID().toString(), googleAccounts.get(id),
                null, null, null, null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<Scope>());
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** Graph's /me: the asked fields of the account whose token it is, or Graph's error. */
    private synchronized void graph(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        RestServer.form(exchange.getRequestURI().getRawQuery(), params);
        ObjectNode account = facebookAccounts.get(facebookTokens.get(params.get("access_token")));
        if (account == null || !exchange.getRequestURI().getPath().matches("/v[0-9.]+/me")) {
            ObjectNode body = RestServer.JSON.createObjectNode();
            body.putObject("error").put("message", account == null ? "Invalid OAuth access token." : "Unsupported get request.")
                    .put("type", "OAuthException").put("code", account == null ? 190 : 100);
            RestServer.send(exchange, 400, body);
            return;
        }
        ObjectNode me = RestServer.JSON.createObjectNode().put("id", account.get("id").asText());
        for (String field : params.getOrDefault("fields", "").split(",")) {
            if (account.has(field)) {
                me.set(field, account.get(field));
            }
        }
        RestServer.send(exchange, 200, me);
    }
}
