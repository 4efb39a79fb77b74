/*
 * Declares the app's HTTP API as a Retrofit service interface: each method maps to one endpoint
 * path, resolved against the Retrofit instance's base URL, and adds a fixed "version" header.
 * Every method returns a Call<ResponseBody>, so no request is sent until the Call is executed or
 * enqueued, and callers must parse the raw body themselves. Most endpoints take the Authorization
 * header value as an explicit argument. The exceptions are signup, forgotten password and splash,
 * which send none. Login and token refresh share one form-encoded endpoint and differ only by the
 * fields sent.
 */
package com.belrotia.android.rest;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    /* User flow. */


    @POST("signup")
    @FormUrlEncoded
    @Headers({"version:1.0.5"})
    Call<ResponseBody> doSignUp(
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("anonymous") String anonymous,
            @Field("email") String email,
            @Field("mobile_number") String mobileNumber,
            @Field("password") String password
    );

    @POST("login")
    @FormUrlEncoded
    @Headers({"version:1.0.5"})
    Call<ResponseBody> doLogin(
            @Header("Authorization") String authorization,
            @Field("grant_type") String grantType,
            @Field("username") String username,
            @Field("password") String password,
            @Field("scope") String scope
    );

    /**
     * This posts to the same "login" path as doLogin. The server can tell the two apart only by
     * the grant_type value and the refresh_token field that replaces username and password.
     */
    @POST("login")
    @FormUrlEncoded
    @Headers({"version:1.0.5"})
    Call<ResponseBody> refreshToken(
            @Header("Authorization") String authorization,
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken
    );

    @GET("forget-password/{email}")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> resetPassword(
            @Path("email") String email
    );

    /* Home flow. */

    @GET("splash")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getSplash();

    @GET("slider/results")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getResultsHome(@Header("Authorization") String authorization);

    /* Location and result submission flow. */

    @GET("states")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getStates(@Header("Authorization") String authorization);

    @GET("lgas")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getLgas(
            @Header("Authorization") String authorization,
            @Query("state_id") String stateId
    );

    @GET("wards")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getWards(
            @Header("Authorization") String authorization,
            @Query("lga_id") String lgaId
    );

    @GET("polls")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getPollingUnits(
            @Header("Authorization") String authorization,
            @Query("ward_id") String wardId
    );

    /**
     * The two query maps let string and integer filters be sent together, with each entry becoming
     * one query parameter. Retrofit throws if either map, or any key or value in it, is null, so
     * pass empty maps instead of null.
     */
    @GET("parties")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getParties(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> stringMap,
            @QueryMap Map<String, Integer> intMap
    );

    @POST("total-voters")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getTotalVoters(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType,
            @Body JsonObject body
    );

    /**
     * The result query parameters come only from stringMap, and there is no integer map here,
     * unlike getParties.
     */
    @GET("result/governor")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getResultsGovernor(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> stringMap
    );

    @GET("result/presidential")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getResultsPresidential(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> stringMap
    );

    /**
     * POST creates a governorship result, while the PUT below changes an existing one identified
     * by ids in the path.
     */
    @POST("result/governor")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> postResultGovernorship(
            @Header("Authorization") String authorization,
            @Body JsonObject body
    );

    /**
     * The path order is userId, resultId, pollId, and all three are Strings. Swapping arguments
     * still compiles but addresses a different resource.
     */
    @PUT("governor-result/user/{userId}/{resultId}/{pollId}/requests")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> updateResultGovernorship(
            @Header("Authorization") String authorization,
            @Path("userId") String userId,
            @Path("resultId") String resultId,
            @Path("pollId") String pollId,
            @Body JsonObject body
    );

    @POST("result/presidential")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> postResultPresidential(
            @Header("Authorization") String authorization,
            @Body JsonObject body
    );

    /**
     * This has the same path shape and argument order as updateResultGovernorship, under the
     * presidential prefix.
     */
    @PUT("presidential-result/user/{userId}/{resultId}/{pollId}/requests")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> updateResultPresidential(
            @Header("Authorization") String authorization,
            @Path("userId") String userId,
            @Path("resultId") String resultId,
            @Path("pollId") String pollId,
            @Body JsonObject body
    );

    /**
     * Uses the "super-agent" path, so it is a separate route from postResultGovernorship even
     * though the arguments are identical.
     */
    @POST("result/super-agent/governor")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> postResultGovernorshipByAgent(
            @Header("Authorization") String authorization,
            @Body JsonObject body
    );

    /**
     * Unlike updateResultGovernorship, resultId comes before userId here in both the path and the
     * parameter list, and there is no pollId.
     */
    @PUT("result-change/{resultId}/user/{userId}/governor")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> updateResultGovernorshipByAgent(
            @Header("Authorization") String authorization,
            @Path("resultId") String resultId,
            @Path("userId") String userId,
            @Body JsonObject body
    );

    @POST("result/super-agent/presidential")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> postResultPresidentialByAgent(
            @Header("Authorization") String authorization,
            @Body JsonObject body
    );

    @PUT("result-change/{resultId}/user/{userId}/presidential")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> updateResultPresidentialByAgent(
            @Header("Authorization") String authorization,
            @Path("resultId") String resultId,
            @Path("userId") String userId,
            @Body JsonObject body
    );

    /* Result flow. */

    @GET("my-result/presidential")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getMyPresidentialResult(@Header("Authorization") String authorization);

    /**
     * The result is identified only by the Authorization header, since no user id or query is
     * sent.
     */
    @GET("my-result/governor")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getMyGovernorshipResult(@Header("Authorization") String authorization);

    /**
     * The detail query is built entirely from stringMap, so its keys must match what the server
     * expects.
     */
    @GET("user/presidential/result/detail")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getResultDetailPresidential(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> stringMap
    );

    @GET("user/governor/result/detail")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getResultDetailGovernor(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> stringMap
    );

    /* Incident flow. */

    @GET("incident-types")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getIncidentTypes(@Header("Authorization") String authorization);

    @POST("incidents")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> reportIncident(
            @Header("Authorization") String authorization,
            @Body JsonObject body
    );

    @GET("user/incidents")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getMyIncidents(@Header("Authorization") String authorization);

    /**
     * Same two-map query scheme as getParties, with the same rule that neither map nor any entry
     * may be null.
     */
    @GET("incidents")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getIncidents(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> stringMap,
            @QueryMap Map<String, Integer> intMap
    );

    @GET("incidents/{incidentId}")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getIncidentDetail(
            @Header("Authorization") String authorization,
            @Path("incidentId") String incidentId
    );

    /**
     * page and limit are boxed Integers, so passing null omits that query parameter instead of
     * sending zero.
     */
    @GET("comment/{incidentId}")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getComments(
            @Header("Authorization") String authorization,
            @Path("incidentId") String incidentId,
            @Query("page") Integer pageNumber,
            @Query("limit") Integer limit
    );

    /**
     * The incident id is sent under the form field "incident" and the comment text under "text",
     * so the field names differ from the parameter names.
     */
    @POST("comment")
    @FormUrlEncoded
    @Headers({"version:1.0.5"})
    Call<ResponseBody> postComment(
            @Header("Authorization") String authorization,
            @Field("incident") String incidentId,
            @Field("text") String comment
    );

    /* Result detail flow. */

    @GET("state/{stateId}/party/{partyId}/result")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getPartyResultsGovernor(
            @Header("Authorization") String authorization,
            @Path("stateId") String stateId,
            @Path("partyId") String partyId
    );

    /**
     * Unlike the governor variant just above, the presidential lookup takes only a party id, with
     * no state in the path.
     */
    @GET("party/{partyId}/result")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getPartyResultsPresidential(
            @Header("Authorization") String authorization,
            @Path("partyId") String partyId
    );

    /* More flow. */

    @GET("terms-condition")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getTermsAndCondition(@Header("Authorization") String authorization);

    @GET("sponsors")
    @Headers({"version:1.0.5"})
    Call<ResponseBody> getSponsors(@Header("Authorization") String authorization);
}
