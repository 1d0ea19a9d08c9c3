// Stands in for the game's own REST service (under url_prefix "rest/mobile/"): guest, Facebook and
// account logins, sign-up, username and avatar changes, forgot password, the game server's info
// and the players online. Players are kept in memory; VIP is never paid.
package localservices;

import localservices.LocalServices.Answer;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers each REST path from the shared in-memory STATE map, where one mutable player map is
 * filed under several prefixed keys (id:, name:, email:, fb:, guest:, token:), so a change to a
 * player shows under every key that holds it. Unknown paths give null rather than an error answer.
 * The game server info it hands out always names a fixed local host and port.
 */
final class Accounts {
    private static final String AVATARS = "https://static.galrelio.com/images/avatar/";
    private static final String NAME = "[\\p{L}\\p{Nd}.-]{3,16}";
    private static final Map<String, Object> STATE = LocalServices.STATE;

    private Accounts() {
    }

    static Answer answer(String path, Map<String, String> p) {
        switch (path) {
            case "rest/mobile/guest/login/android/vendor":
                return guestLogin(p);
            case "rest/mobile/guest/login/android/facebook":
                return facebookLogin(p);
            case "rest/mobile/login/galrelio/v1":
                return accountLogin(p);
            case "rest/mobile/register/new/v1":
                return register(p);
            case "rest/mobile/profile/username/change":
                return changeUsername(p);
            case "rest/mobile/profile/avatar/change":
                return changeAvatar(p);
            case "rest/mobile/mail/forgotpassword":
                return LocalServices.get("email:" + lower(p.get("email"))) == null
                        ? fail(20001, "No player has this e-mail") : ok();
            default:
        }
        if (path.startsWith("rest/mobile/profile/username/verify/")) {
            // verify/{username}/{session token}
            String[] parts = path.substring(36).split("/", 2);
            Map<String, String> player = parts.length < 2 ? null : LocalServices.get("token:" + parts[1]);
            if (player == null) {
                return fail(4, "Not allowed");
            }
            Answer refused = refusedName(parts[0], player);
            return refused != null ? refused : ok();
        }
        if (path.startsWith("rest/mobile/game/info/")) {
            Map<String, String> player = authorized(p);
            if (player == null) {
                return fail(4, "Not logged in");
            }
            Map<String, Object> value = new LinkedHashMap<>();
            // A fixed loopback host and port stand in for a real game server's address, whatever
            // game is asked for.
            value.put("serverHost", "127.0.0.1");
            value.put("serverPort", 9933);
            value.put("authToken", player.get("token"));
            value.put("platform", player.get("platform"));
            value.put("gameName", path.substring(22));
            Map<String, Object> answer = success();
            answer.put("serverInfo", Map.of("value", value));
            return Answer.json(answer);
        }
        if (path.startsWith("rest/mobile/game/totalplayerscategory/")) {
            // A player is online while holding a session token.
            Map<String, Object> answer = success();
            // Counts every session token ever issued and not replaced by a later login, whether or
            // not that player is connected anywhere.
            answer.put("totalPlayers", STATE.keySet().stream().filter(key -> key.startsWith("token:")).count());
            return Answer.json(answer);
        }
        return null;
    }

    private static Answer guestLogin(Map<String, String> p) {
        String vendor = p.get("androidVendorId");
        if (vendor == null || vendor.isEmpty()) {
            return fail(1, "No device id");
        }
        // A device gets its guest back by the guest id it kept, or by id 0 once its data is gone.
        Map<String, String> guest = LocalServices.get("guest:" + vendor + "/" + p.getOrDefault("androidGuestId", "0"));
        if (guest == null) {
            guest = newPlayer(null);
            STATE.put("guest:" + vendor + "/" + guest.get("id"), guest);
            STATE.put("guest:" + vendor + "/0", guest);
        }
        Map<String, Object> answer = login(guest, "gl");
        answer.put("guestId", Long.parseLong(guest.get("id")));
        return Answer.json(answer);
    }

    private static Answer facebookLogin(Map<String, String> p) {
        String facebookId = p.get("facebookUserIdentifier");
        if (facebookId == null || facebookId.isEmpty() || p.get("oauthToken") == null || p.get("oauthToken").isEmpty()) {
            return fail(1, "No Facebook identity");
        }
        Map<String, String> player = LocalServices.get("fb:" + facebookId);
        if (player == null) {
            String email = p.get("overridenEmail");
            if (email == null || email.isEmpty()) {
                return fail(9, "An e-mail is needed for a new Facebook player");
            }
            player = LocalServices.get("email:" + lower(email));
            if (player == null) {
                // With isMerge, the device's guest becomes the Facebook player.
                String guestKey = "guest:" + p.get("androidVendorId") + "/" + p.get("androidGuestId");
                player = "true".equals(p.get("isMerge")) ? LocalServices.get(guestKey) : null;
                if (player != null) {
                    STATE.remove(guestKey);
                    STATE.remove("guest:" + p.get("androidVendorId") + "/0", player);
                } else {
                    player = newPlayer(email.substring(0, Math.max(0, email.indexOf('@'))));
                }
                player.put("email", email);
                STATE.put("email:" + lower(email), player);
            }
            player.put("facebookId", facebookId);
            STATE.put("fb:" + facebookId, player);
        }
        return Answer.json(login(player, "fb"));
    }

    private static Answer accountLogin(Map<String, String> p) {
        Map<String, String> player = LocalServices.get("email:" + lower(p.get("email")));
        if (player != null && player.get("password") == null) {
            return fail(3, "This e-mail logs in with Facebook");
        }
        if (player == null || !player.get("password").equals(p.get("password"))) {
            return fail(6, "Wrong e-mail or password");
        }
        return Answer.json(login(player, "gl"));
    }

    private static Answer register(Map<String, String> p) {
        String email = p.get("email");
        String password = p.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(5, "Invalid e-mail");
        }
        if (password == null || password.trim().length() < 4) {
            return fail(6, "Invalid password");
        }
        Map<String, String> taken = LocalServices.get("email:" + lower(email));
        if (taken != null) {
            return taken.get("facebookId") != null ? fail(2, "This e-mail is connected to Facebook")
                    : fail(1, "This e-mail is already registered");
        }
        Map<String, String> player = newPlayer(email.substring(0, email.indexOf('@')));
        player.put("email", email);
        player.put("password", password);
        STATE.put("email:" + lower(email), player);
        return ok();
    }

    private static Answer changeUsername(Map<String, String> p) {
        Map<String, String> player = authorized(p);
        if (player == null) {
            return fail(4, "Not allowed");
        }
        String username = p.getOrDefault("newUsername", "");
        Answer refused = refusedName(username, player);
        if (refused != null) {
            return refused;
        }
        STATE.remove("name:" + lower(player.get("username")));
        player.put("username", username);
        STATE.put("name:" + lower(username), player);
        return ok();
    }

    private static Answer changeAvatar(Map<String, String> p) {
        Map<String, String> player = authorized(p);
        if (player == null) {
            return fail(4, "Not allowed");
        }
        // The avatar server holds 0 (no photo), 1 to 20 and 100 to 128.
        String avatar = p.getOrDefault("newAvatar", "");
        int id = avatar.matches("\\d{1,3}") ? Integer.parseInt(avatar) : -1;
        if (id < 0 || id > 20 && id < 100 || id > 128) {
            return fail(1, "Unknown avatar");
        }
        player.put("avatar", String.valueOf(id));
        return ok();
    }

    /** The avatar's address on the avatar server, as the client's avatar list names it. */
    static String avatarPath(Map<String, String> player) {
        int avatar = Integer.parseInt(player.get("avatar"));
        return AVATARS + (avatar == 0 ? "nophoto_small.gif" : "avatar" + avatar + (avatar < 100 ? ".gif" : ".jpg"));
    }

    private static Answer refusedName(String username, Map<String, String> player) {
        if (!username.matches(NAME)) {
            return fail(1, "Invalid username");
        }
        Map<String, String> owner = LocalServices.get("name:" + lower(username));
        return owner != null && owner != player ? fail(1, "Username already in use") : null;
    }

    /** The player named by userId, when authToken is its session token. */
    private static Map<String, String> authorized(Map<String, String> p) {
        Map<String, String> player = LocalServices.get("id:" + p.get("userId"));
        String token = p.get("authToken");
        return player != null && token != null && token.equals(player.get("token")) ? player : null;
    }

    private static Map<String, String> newPlayer(String name) {
        String id = String.valueOf(((AtomicLong) STATE.computeIfAbsent("ids", k -> new AtomicLong(1000))).incrementAndGet());
        String base = (name == null ? "Guest" + id : name).replaceAll("[^\\p{L}\\p{Nd}.-]", "");
        base = base.length() < 3 ? "Player" : base.substring(0, Math.min(base.length(), 12));
        String username = base;
        for (int n = 2; LocalServices.get("name:" + lower(username)) != null; n++) {
            username = base + n;
        }
        Map<String, String> player = new ConcurrentHashMap<>(Map.of("id", id, "username", username, "avatar", "0"));
        STATE.put("id:" + id, player);
        STATE.put("name:" + lower(username), player);
        return player;
    }

    /** A new session token for the player; the one before it stops working. */
    private static Map<String, Object> login(Map<String, String> player, String platform) {
        STATE.remove("token:" + player.get("token"));
        player.put("token", UUID.randomUUID().toString().replace("-", ""));
        player.put("platform", platform);
        STATE.put("token:" + player.get("token"), player);
        Map<String, Object> answer = success();
        answer.put("idUser", player.get("id"));
        answer.put("username", player.get("username"));
        answer.put("avatarPath", avatarPath(player));
        answer.put("vip", false);
        answer.put("authToken", player.get("token"));
        return answer;
    }

    private static Answer ok() {
        return Answer.json(success());
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("errorCode", 0);
        return answer;
    }

    private static Answer fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("errorCode", code);
        answer.put("errorMessage", message);
        return Answer.json(answer);
    }

    private static String lower(String text) {
        return String.valueOf(text).trim().toLowerCase(Locale.ROOT);
    }
}
