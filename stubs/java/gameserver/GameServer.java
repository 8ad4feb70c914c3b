// Stand-in for the game's server: a small HTTP server on loopback that answers the calls of
// com.brivofen.gota.services.RemoteService from what it was sent, keeping its state in memory.
package gameserver;

import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.ClanItem;
import com.brivofen.gota.vo.server.LatLng;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Message;
import com.brivofen.gota.vo.server.MessageCount;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameServer {
    /** Bonus codes and the crystals each grants; every code can be claimed once per army. */
    public static final Map<String, Integer> BONUS_CODES = new HashMap<>();

    static {
        BONUS_CODES.put("WELCOME10", 10);
        BONUS_CODES.put("BONUS25", 25);
        BONUS_CODES.put("BONUS50", 50);
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Army> armies = new LinkedHashMap<>();
    // What other players did to an army since its last updateArmy.
    private final Map<String, List<Attack>> newAttacks = new HashMap<>();
    private final Map<String, List<MapItem>> newDestroyed = new HashMap<>();
    private final Map<String, ClanState> clans = new LinkedHashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Set<String> claimedBonuses = new HashSet<>();

    private static class ClanState {
        String id, name, about, founder, founderId, symbolCode;
        List<String> members = new ArrayList<>();
        List<Long> successfullAttackTimes = new ArrayList<>();
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on loopback; port 0 picks a free port (see getUrl). */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    /** The address to put into RemoteService.serverUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String body = read(exchange.getRequestBody());
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(body));
            }
            answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), params, body);
        } catch (RuntimeException e) {
            status = e instanceof Failure ? ((Failure) e).status : 500;
            answer = String.valueOf(e.getMessage());
        }
        byte[] bytes = gson.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String call, Map<String, String> p, String body) {
        long now = System.currentTimeMillis();
        switch (call) {
            case "POST /army": {
                Army army = gson.fromJson(body, Army.class);
                army.setId(UUID.randomUUID().toString());
                army.setAccessToken(UUID.randomUUID().toString());
                army.setLastUpdate(now);
                armies.put(army.getId(), army);
                ranked();
                return army;
            }
            case "PUT /army": {
                Army old = armies.get(p.get("armyId"));
                if (old == null || !old.getAccessToken().equals(p.get("accessToken"))) {
                    throw new Failure(403, "wrong access token");
                }
                Army army = gson.fromJson(body, Army.class);
                army.setId(old.getId());
                army.setAccessToken(old.getAccessToken());
                army.setLastUpdate(now);
                List<Attack> attacks = newAttacks.remove(army.getId());
                if (attacks != null) {
                    if (army.getAttacks() == null) {
                        army.setAttacks(new ArrayList<Attack>());
                    }
                    army.getAttacks().addAll(attacks);
                }
                List<MapItem> destroyed = newDestroyed.remove(army.getId());
                if (destroyed != null) {
                    markDestroyed(army, destroyed);
                }
                armies.put(army.getId(), army);
                ranked();
                return army;
            }
            case "GET /army": {
                // The restored copy already holds what others did to it.
                Army army = byToken(p);
                newAttacks.remove(army.getId());
                newDestroyed.remove(army.getId());
                return army;
            }
            case "POST /bonus": {
                Army army = byToken(p);
                Integer crystals = BONUS_CODES.get(p.get("code"));
                if (crystals == null || !claimedBonuses.add(army.getId() + " " + p.get("code"))) {
                    throw new Failure(404, "unknown or used bonus code");
                }
                return String.valueOf(crystals);
            }
            case "GET /ranks": {
                List<ArmyItem> items = new ArrayList<>();
                for (Army army : ranked()) {
                    items.add(armyItem(army));
                }
                return items;
            }
            case "GET /mapItems": {
                List<MapItem> mapItems = army(p.get("armyId")).getMapItems();
                return mapItems == null ? new ArrayList<MapItem>() : mapItems;
            }
            case "POST /attack":
                return attack(p, body, now);
            case "GET /clans": {
                List<ClanItem> items = new ArrayList<>();
                for (ClanState clan : rankedClans()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", clan.id);
                    item.put("name", clan.name);
                    item.put("rank", items.size() + 1);
                    item.put("membersCount", clan.members.size());
                    item.put("symbolCode", clan.symbolCode);
                    item.put("worth", worth(clan));
                    items.add(vo(item, ClanItem.class));
                }
                return items;
            }
            case "GET /clan":
                return clan(clan(p.get("clanId")), now);
            case "POST /clan": {
                Army army = byToken(p);
                ClanState clan = new ClanState();
                clan.id = UUID.randomUUID().toString();
                clan.name = p.get("name");
                clan.about = p.get("about");
                clan.symbolCode = p.get("symbolCode");
                clan.founder = p.get("founderName");
                clan.founderId = army.getId();
                clan.members.add(army.getId());
                clans.put(clan.id, clan);
                return clan(clan, now);
            }
            case "PUT /clan": {
                Army army = byToken(p);
                ClanState clan = clan(p.get("clanId"));
                String memberId = gson.fromJson(body, Clan.class).getMembers().get(0).getId();
                if ("JOIN".equals(p.get("action"))) {
                    if (!clan.members.contains(army.getId())) {
                        clan.members.add(army.getId());
                    }
                } else if ("LEAVE".equals(p.get("action")) && (army.getId().equals(memberId) || army.getId().equals(clan.founderId))) {
                    clan.members.remove(memberId);
                } else {
                    throw new Failure(403, "not allowed");
                }
                return clan(clan, now);
            }
            case "POST /messages": {
                boolean isClan = Boolean.parseBoolean(p.get("isClan"));
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("from", army(p.get("fromId")).getName());
                message.put("fromId", p.get("fromId"));
                message.put("to", isClan ? clan(p.get("toId")).name : army(p.get("toId")).getName());
                message.put("toId", p.get("toId"));
                message.put("text", p.get("text"));
                message.put("time", now);
                message.put("isClan", isClan);
                messages.add(0, message);
                return vo(message, Message.class);
            }
            case "GET /messages": {
                List<Message> list = new ArrayList<>();
                for (Map<String, Object> message : messagesOf(p)) {
                    list.add(vo(message, Message.class));
                }
                return list;
            }
            case "GET /messages/count":
                return new MessageCount(messagesOf(p).size());
            default:
                throw new Failure(404, "no such call: " + call);
        }
    }

    private Attack attack(Map<String, String> p, String body, long now) {
        List<MapItem> destroyed = gson.fromJson(body, new TypeToken<List<MapItem>>() {}.getType());
        Map<String, Long> units = new HashMap<>();
        for (MapItem item : destroyed) {
            units.put(item.getName(), units.containsKey(item.getName()) ? units.get(item.getName()) + 1 : 1L);
        }
        boolean victory = Boolean.parseBoolean(p.get("victory"));
        Attack attack = new Attack(now, victory ? Attack.AttackResult.SUCCESS : Attack.AttackResult.FAILURE, units, false);
        attack.setId(UUID.randomUUID().toString());
        attack.setAttackerId(p.get("myArmyId"));
        Army attacker = armies.get(p.get("myArmyId"));
        attack.setAttackerName(attacker == null ? null : attacker.getName());
        Army defender = armies.get(p.get("enemyArmyId"));
        if (defender != null) {
            if (defender.getAttacks() == null) {
                defender.setAttacks(new ArrayList<Attack>());
            }
            defender.getAttacks().add(attack);
            markDestroyed(defender, destroyed);
            pending(newAttacks, defender.getId()).add(attack);
            pending(newDestroyed, defender.getId()).addAll(destroyed);
        }
        for (ClanState clan : clans.values()) {
            if (victory && clan.members.contains(p.get("myArmyId"))) {
                clan.successfullAttackTimes.add(now);
            }
        }
        return attack;
    }

    private static <T> List<T> pending(Map<String, List<T>> map, String armyId) {
        if (!map.containsKey(armyId)) {
            map.put(armyId, new ArrayList<T>());
        }
        return map.get(armyId);
    }

    private void markDestroyed(Army army, List<MapItem> destroyed) {
        List<MapItem> items = army.getMapItems();
        for (int i = 0; items != null && i < items.size(); i++) {
            MapItem item = items.get(i);
            for (MapItem hit : destroyed) {
                if (item.getName().equals(hit.getName()) && item.getLocation().x == hit.getLocation().x && item.getLocation().y == hit.getLocation().y) {
                    items.set(i, new MapItem(item.getName(), item.getLocation(), item.getType(), true));
                }
            }
        }
    }

    private List<Map<String, Object>> messagesOf(Map<String, String> p) {
        boolean isClan = Boolean.parseBoolean(p.get("isClan"));
        String id = p.get("id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> message : messages) {
            if (message.get("isClan").equals(isClan) && (message.get("toId").equals(id) || !isClan && message.get("fromId").equals(id))) {
                list.add(message);
            }
        }
        return list;
    }

    /** All armies by worth, highest first; each one's rank is its position. */
    private List<Army> ranked() {
        List<Army> list = new ArrayList<>(armies.values());
        Collections.sort(list, new Comparator<Army>() {
            @Override
            public int compare(Army a, Army b) {
                return Long.compare(b.getWorth(), a.getWorth());
            }
        });
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setRank(i + 1);
        }
        return list;
    }

    private List<ClanState> rankedClans() {
        List<ClanState> list = new ArrayList<>(clans.values());
        Collections.sort(list, new Comparator<ClanState>() {
            @Override
            public int compare(ClanState a, ClanState b) {
                return Long.compare(worth(b), worth(a));
            }
        });
        return list;
    }

    private long worth(ClanState clan) {
        long worth = 0;
        for (String id : clan.members) {
            worth += armies.containsKey(id) ? armies.get(id).getWorth() : 0;
        }
        return worth;
    }

    private Clan clan(ClanState clan, long now) {
        List<ArmyItem> members = new ArrayList<>();
        for (String id : clan.members) {
            members.add(armyItem(army(id)));
        }
        int day = 0, week = 0;
        for (long time : clan.successfullAttackTimes) {
            day += time > now - DAY ? 1 : 0;
            week += time > now - 7 * DAY ? 1 : 0;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", clan.id);
        map.put("name", clan.name);
        map.put("about", clan.about);
        map.put("founder", clan.founder);
        map.put("founderId", clan.founderId);
        map.put("symbolCode", clan.symbolCode);
        map.put("rank", rankedClans().indexOf(clan) + 1);
        map.put("worth", worth(clan));
        map.put("members", members);
        map.put("managers", new ArrayList<ArmyItem>());
        map.put("successfullAttacks24Hours", day);
        map.put("successfullAttacks7Days", week);
        return vo(map, Clan.class);
    }

    private ArmyItem armyItem(Army army) {
        LatLng latLng = army.getLatLng();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", army.getId());
        map.put("name", army.getName());
        map.put("rank", army.getRank());
        map.put("worth", army.getWorth());
        map.put("level", army.getLevel());
        map.put("aggressiveRank", army.getAggressiveRank());
        map.put("countryCode", army.getCountryCode());
        map.put("latitude", latLng == null ? 0 : latLng.getLatitude());
        map.put("longtitude", latLng == null ? 0 : latLng.getLongitude());
        return vo(map, ArmyItem.class);
    }

    private <T> T vo(Map<String, Object> map, Class<T> type) {
        return gson.fromJson(gson.toJsonTree(map), type);
    }

    private Army byToken(Map<String, String> p) {
        for (Army army : armies.values()) {
            if (army.getAccessToken().equals(p.get("accessToken"))) {
                return army;
            }
        }
        throw new Failure(403, "unknown access token");
    }

    private Army army(String id) {
        if (!armies.containsKey(id)) {
            throw new Failure(404, "no such army");
        }
        return armies.get(id);
    }

    private ClanState clan(String id) {
        if (!clans.containsKey(id)) {
            throw new Failure(404, "no such clan");
        }
        return clans.get(id);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
