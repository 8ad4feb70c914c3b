/*
 * Builds one Retrofit RestAdapter and from it six typed API proxies (army, clans, messages, ranks,
 * attack and bonus), shared through a lazily created singleton. The endpoint is an anonymous
 * Endpoint that returns the static serverUrl each time it is asked, so a change to serverUrl after
 * getInstance() reaches later requests without rebuilding the adapter. Every API method returns
 * void and hands its result or failure to the Retrofit Callback passed as its last argument.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.Army;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Attack;
import com.brivofen.gota.vo.server.Clan;
import com.brivofen.gota.vo.server.ClanItem;
import com.brivofen.gota.vo.server.MapItem;
import com.brivofen.gota.vo.server.Message;
import com.brivofen.gota.vo.server.MessageCount;

import java.util.List;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

/**
 * The game's server client. Tokens and the ranks cursor may be null or "FIRST_LOGIN", so they
 * travel as query parameters (Retrofit drops a null query parameter).
 */
public class RemoteService {
    /** The server address, read on every call; loopback unless the gota.server property says otherwise. */
    public static String serverUrl = System.getProperty("gota.server", "http://127.0.0.1:8765");

    /**
     * Created by the first getInstance() call and never reset, so the six proxies last as long as
     * the class stays loaded.
     */
    private static RemoteService instance;

    private final ArmyServiceApi armyServiceApi;
    private final ClansServiceApi clansServiceApi;
    private final MessagesServiceApi messagesServiceApi;
    private final RanksServiceApi ranksServiceApi;
    private final AttackServiceApi attackServiceApi;
    private final BonusServiceApi bonusServiceApi;

    /**
     * Private, so getInstance() is the only way to build one, and the six proxies share this
     * adapter and its endpoint.
     */
    private RemoteService() {
        // An Endpoint object is used instead of a fixed URL string, so getUrl() can return the
        // current serverUrl whenever the adapter asks for it.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(new Endpoint() {
            @Override
            public String getUrl() {
                return serverUrl;
            }

            @Override
            public String getName() {
                return "server";
            }
        }).build();
        armyServiceApi = restAdapter.create(ArmyServiceApi.class);
        clansServiceApi = restAdapter.create(ClansServiceApi.class);
        messagesServiceApi = restAdapter.create(MessagesServiceApi.class);
        ranksServiceApi = restAdapter.create(RanksServiceApi.class);
        attackServiceApi = restAdapter.create(AttackServiceApi.class);
        bonusServiceApi = restAdapter.create(BonusServiceApi.class);
    }

    /**
     * Synchronized, so two threads that arrive first at the same moment cannot each build an
     * adapter.
     */
    public static synchronized RemoteService getInstance() {
        if (instance == null) {
            instance = new RemoteService();
        }
        return instance;
    }

    public ArmyServiceApi getArmyServiceApi() {
        return armyServiceApi;
    }

    public ClansServiceApi getClansServiceApi() {
        return clansServiceApi;
    }

    public MessagesServiceApi getMessagesServiceApi() {
        return messagesServiceApi;
    }

    public RanksServiceApi getRanksServiceApi() {
        return ranksServiceApi;
    }

    public AttackServiceApi getAttackServiceApi() {
        return attackServiceApi;
    }

    public BonusServiceApi getBonusServiceApi() {
        return bonusServiceApi;
    }

    /**
     * createArmy sends the army as the request body with no access token; updateArmy and
     * restoreArmy identify the caller by accessToken, and updateArmy also names the army by
     * armyId.
     */
    public interface ArmyServiceApi {
        @POST("/army")
        void createArmy(@Body Army army, @Query("antiCheatKey") String antiCheatKey, Callback<Army> callback);

        @PUT("/army")
        void updateArmy(@Query("accessToken") String accessToken, @Query("antiCheatKey") String antiCheatKey, @Query("armyId") String armyId, @Body Army army, Callback<Army> callback);

        @GET("/army")
        void restoreArmy(@Query("accessToken") String accessToken, Callback<Army> callback);
    }

    /**
     * createClan is form-encoded, so name, about, symbolCode and founderName go in the body while
     * the token stays in the query; updateClan instead sends a whole Clan as the body, with clanId
     * and an action query parameter.
     */
    public interface ClansServiceApi {
        @GET("/clans")
        void getClans(@Query("accessToken") String accessToken, Callback<List<ClanItem>> callback);

        @GET("/clan")
        void getClan(@Query("accessToken") String accessToken, @Query("clanId") String clanId, Callback<Clan> callback);

        @FormUrlEncoded
        @POST("/clan")
        void createClan(@Query("accessToken") String accessToken, @Field("name") String name, @Field("about") String about, @Field("symbolCode") String symbolCode, @Field("founderName") String founderName, Callback<Clan> callback);

        @PUT("/clan")
        void updateClan(@Query("accessToken") String accessToken, @Query("clanId") String clanId, @Query("action") String action, @Body Clan clan, Callback<Clan> callback);
    }

    /**
     * id carries either an army id or a clan id, paired with the isClan flag; sendMessage passes
     * the same flag as a form field rather than a query parameter.
     */
    public interface MessagesServiceApi {
        @GET("/messages")
        void getMyMessages(@Query("accessToken") String accessToken, @Query("id") String armyOrClanId, @Query("isClan") boolean isClan, Callback<List<Message>> callback);

        @GET("/messages/count")
        void getMyMessagesCount(@Query("accessToken") String accessToken, @Query("id") String armyId, @Query("isClan") boolean isClan, Callback<MessageCount> callback);

        @FormUrlEncoded
        @POST("/messages")
        void sendMessage(@Query("accessToken") String accessToken, @Field("fromId") String fromArmyId, @Field("toId") String toId, @Field("text") String body, @Field("isClan") boolean isClan, Callback<Message> callback);
    }

    /**
     * rank is a primitive long, so it is always in the query, while the String token and cursor
     * can be left out when null.
     */
    public interface RanksServiceApi {
        @GET("/ranks")
        void getRanks(@Query("accessToken") String accessToken, @Query("rank") long rank, @Query("scrollUpCursor") String scrollUpCursor, Callback<List<ArmyItem>> callback);
    }

    /**
     * attackArmy posts the list of destroyed map items as the body, with both army ids and the
     * boolean outcome as query parameters.
     */
    public interface AttackServiceApi {
        @GET("/mapItems")
        void getArmyMapItems(@Query("accessToken") String accessToken, @Query("armyId") String enemyArmyId, Callback<List<MapItem>> callback);

        @POST("/attack")
        void attackArmy(@Query("accessToken") String accessToken, @Query("enemyArmyId") String enemyArmyId, @Query("myArmyId") String myArmyId, @Query("victory") boolean victory, @Body List<MapItem> destroyedMapItems, Callback<Attack> callback);
    }

    /**
     * The bonus code travels as a form field, and the adapter's converter turns the reply into a
     * String.
     */
    public interface BonusServiceApi {
        @FormUrlEncoded
        @POST("/bonus")
        void claimBonus(@Query("accessToken") String accessToken, @Field("code") String bonusCode, Callback<String> callback);
    }
}
