// Stand-in for the MSDK backend: the game's server behind MSDKWrapper, which keeps the players
// (player id, handle, name, neighbors) and maps each social network's user id to one player.
// That server can't be had; this one keeps the players in memory, seeded from the JSON file that
// the system property msdk.data names, and keeps what the calls change:
//   {"players":[{"playerID":"p1","playerHandle":"Ann","name":"Ann A","facebookID":"100",
//                "googlePlayID":"g1","neighbors":["p2"]}, ...]}
package com.alretix.msdk.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PlayerService {
    public static final String DATA_PROPERTY = "msdk.data";

    private final List<JSONObject> players = new ArrayList<JSONObject>();

    /** Loads the players of the data file; without the setting, the server starts empty. */
    public static PlayerService connect() throws IOException, JSONException {
        PlayerService service = new PlayerService();
        String path = System.getProperty(DATA_PROPERTY);
        if (path != null) {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            JSONArray array = new JSONObject(text).optJSONArray("players");
            for (int i = 0; array != null && i < array.length(); i++) {
                service.players.add(array.getJSONObject(i));
            }
        }
        return service;
    }

    /** The player whose idKey (playerID, facebookID, googlePlayID) is id, or null. */
    public JSONObject findPlayer(String idKey, String id) {
        for (JSONObject player : players) {
            if (id != null && id.equals(player.optString(idKey, null))) {
                return player;
            }
        }
        return null;
    }

    /** A new player, under an id that no player has. */
    public JSONObject createPlayer() throws JSONException {
        int number = players.size() + 1;
        while (findPlayer("playerID", "p" + number) != null) {
            number++;
        }
        JSONObject player = new JSONObject().put("playerID", "p" + number).put("playerHandle", "");
        players.add(player);
        return player;
    }

    /** Maps a network's user id to the player, taking it from any other player that had it. */
    public void mapUser(JSONObject player, String idKey, String id) throws JSONException {
        JSONObject previous = findPlayer(idKey, id);
        if (previous != null) {
            previous.remove(idKey);
        }
        player.put(idKey, id);
    }

    public void setHandle(JSONObject player, String handle) throws JSONException {
        player.put("playerHandle", handle);
    }

    public List<JSONObject> getNeighbors(JSONObject player) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray ids = player.optJSONArray("neighbors");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject neighbor = findPlayer("playerID", ids.optString(i));
            if (neighbor != null) {
                result.add(neighbor);
            }
        }
        return result;
    }

    /** The players who are neither this player nor its neighbors. */
    public List<JSONObject> getStrangers(JSONObject player) {
        List<JSONObject> result = new ArrayList<JSONObject>(players);
        result.remove(player);
        result.removeAll(getNeighbors(player));
        return result;
    }
}
