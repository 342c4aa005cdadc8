/*
 * Stand-in for Firebase Cloud Messaging's token service, which can't be had here: it issues each
 * app, by its Firebase application id, one registration token and gives the same token again when
 * the app asks once more.
 */
package restserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushTokenService {

    private static final Map<String, String> TOKENS = new HashMap<>();

    private PushTokenService() {
    }

    public static synchronized String token(String applicationId) {
        return TOKENS.computeIfAbsent(applicationId, id -> "fcm-" + UUID.randomUUID());
    }
}
