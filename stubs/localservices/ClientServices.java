// Stands in for the game's outside client services: the installation report, the update check's
// version config, the cross-promotion redirects and image, the remote ad config, the currency
// service's clock and the per-player load / save sync of the currency library.
package localservices;

import com.galrelio.tranca.BuildConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import localservices.LocalServices.Answer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class ClientServices {
    private static final Map<String, Object> STATE = LocalServices.STATE;
    private static final String PROMOTION = LocalServices.ROOT + "client-service/mobile/url/promotion/";

    private ClientServices() {
    }

    static Answer answer(String path, Map<String, String> p, String body) {
        if (path.equals("rest/mobile/audit/installation")) {
            return installation(p);
        }
        if (path.equals("currency-service/currentTime")) {
            long offset = (Long) STATE.getOrDefault("clock", 0L);
            return Answer.json(Map.of("currentTime", System.currentTimeMillis() / 1000 + offset));
        }
        if (path.startsWith("client-service/spiad/load/")) {
            return load(path.substring(26), p.get("token"));
        }
        if (path.equals("client-service/spiad/save")) {
            return save(p.get("token"), body);
        }
        if (path.startsWith("client-service/mobile/config/MOBILE_VERSIONING/v1/")) {
            int code = BuildConfig.VERSION_CODE;
            int[] version = (int[]) STATE.getOrDefault("version", new int[]{code, 0, code, 0});
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("callStatus", Map.of("status", "SUCCESS_WITH_CONTENT"));
            answer.put("application", path.substring(50));
            answer.put("currentSingleplayerVersion", String.valueOf(version[0]));
            answer.put("currentSingleplayerVersionRequired", version[1] == 1);
            answer.put("currentMultiplayerVersion", String.valueOf(version[2]));
            answer.put("currentMultiplayerVersionRequired", version[3] == 1);
            return Answer.json(answer);
        }
        if (path.startsWith("client-service/mobile/config/banner/")) {
            // Ads are a plain stand-in: no remote configuration, so the client falls back.
            return new Answer(404, "text/plain", "No ad configuration for " + path.substring(36) + " " + p);
        }
        if (path.startsWith("client-service/mobile/url/redirect/")) {
            // redirect/{id} leads to the promoted game's page, which names its package;
            // redirect/{id}/image to its image.
            String[] id = path.substring(35).split("/");
            return Answer.redirect(id.length > 1 && id[1].equals("image") ? PROMOTION + id[0] + ".png"
                    : PROMOTION + id[0] + "?id=" + id[0] + "&bundle=com.example.game" + id[0]);
        }
        if (path.startsWith("client-service/mobile/url/promotion/") && path.endsWith(".png")) {
            return image(path.substring(36));
        }
        if (path.startsWith("client-service/mobile/url/promotion/")) {
            return WebPages.page("Promoted game " + path.substring(36), p, "");
        }
        return null;
    }

    private static Answer installation(Map<String, String> p) {
        String device = p.get("deviceId");
        if (device == null || device.isEmpty() || !p.getOrDefault("date", "").matches("\\d+")) {
            return Answer.json(Map.of("success", false, "errorMessage", "deviceId and date are needed"));
        }
        Map<String, String> report = new ConcurrentHashMap<>(p);
        Map<String, String> before = LocalServices.get("installation:" + device);
        report.put("reports", String.valueOf(before == null ? 1 : Integer.parseInt(before.get("reports")) + 1));
        STATE.put("installation:" + device, report);
        return Answer.json(Map.of("success", true));
    }

    /** A player's saved state is read and written with the player's session token, or else with the token it was first saved with. */
    private static boolean owns(String playerId, String token, Map<String, String> saved) {
        Map<String, String> player = LocalServices.get("id:" + playerId);
        String owner = player != null ? player.get("token") : saved != null ? saved.get("authToken") : token;
        return token != null && token.equals(owner);
    }

    private static Answer load(String playerId, String token) {
        Map<String, String> saved = LocalServices.get("spiad:" + playerId);
        if (!owns(playerId, token, saved)) {
            return new Answer(403, "text/plain", "Token doesn't own player " + playerId);
        }
        // Nothing saved yet: an empty answer, so the client sends its own state.
        return saved == null ? new Answer(200, "application/json", "") : envelope(playerId, saved);
    }

    private static Answer save(String token, String body) {
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        if (!sent.has("playerId") || !sent.has("data")) {
            return new Answer(400, "text/plain", "playerId and data are needed");
        }
        String playerId = sent.get("playerId").getAsString();
        Map<String, String> saved = LocalServices.get("spiad:" + playerId);
        if (!owns(playerId, token, saved)) {
            return new Answer(403, "text/plain", "Token doesn't own player " + playerId);
        }
        Map<String, String> record = new ConcurrentHashMap<>();
        record.put("applicationName", sent.has("applicationName") ? sent.get("applicationName").getAsString() : "");
        record.put("authToken", token);
        record.put("data", sent.get("data").getAsString());
        record.put("version", String.valueOf(saved == null ? 1 : Integer.parseInt(saved.get("version")) + 1));
        STATE.put("spiad:" + playerId, record);
        return envelope(playerId, record);
    }

    /** The saved state in its envelope; the bare payload when the player id isn't a number, since the envelope's id must be one. */
    private static Answer envelope(String playerId, Map<String, String> saved) {
        if (!playerId.matches("\\d{1,18}")) {
            return new Answer(200, "application/json", saved.get("data"));
        }
        Map<String, Object> answer = new LinkedHashMap<>(saved);
        answer.put("playerId", Long.parseLong(playerId));
        return Answer.json(answer);
    }

    /** A plain image in a colour of its own per promotion id. */
    private static Answer image(String id) {
        BufferedImage image = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Answer(200, "image/png", png.toByteArray());
    }
}
