/*
 * Declares the REST endpoints the app calls, as a Retrofit service interface: Retrofit builds the
 * implementation at runtime, and each method returns a Call that sends one HTTP request when
 * executed or enqueued. Relative templates resolve against the base URL of the Retrofit instance,
 * while the two that start with "/" keep only its host and drop its path. Identifiers travel as
 * @Path segments, payloads as prebuilt OkHttp RequestBody objects whose content type the caller
 * chooses, and a few flags as @Query parameters. Responses come back as raw ResponseBody for the
 * caller to parse, except the live-status call, which is mapped to LiveResponse.
 */
package com.smart.drip.webservice;

import com.smart.drip.gson.LiveResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RequestApi {

    /**
     * The leading "/" resolves to the root of the base URL's host, so any path segments on the
     * base URL are dropped for this request.
     */
    @GET("/")
    Call<ResponseBody> getTrace();

    /**
     * The type query is fixed in the template and sent as is. This ctrl variant has a slash before
     * the query, while the node variant below has none.
     */
    @GET("tracecode/{mDeviceCode}/?type=ctrl")
    Call<ResponseBody> deviceTrace(@Path("mDeviceCode") String deviceCode);

    @GET("tracecode/{mDeviceCode}?type=node")
    Call<ResponseBody> nodeTrace(@Path("mDeviceCode") String deviceCode);

    /**
     * Three ids fill consecutive segments, and the route ends in the literal "username".
     */
    @GET("user/{userId}/mobileNumber/{mobileNumber}/type/{userType}/username")
    Call<ResponseBody> getMobileNumberTrace(@Path("userId") String userId,
                                   @Path("mobileNumber") String mobileNumber,
                                   @Path("userType") String userType);

    /**
     * The caller builds and serialises the request body. This interface adds nothing to it.
     */
    @POST("signin")
    Call<ResponseBody> signIn(@Body RequestBody param);

    /**
     * Shares the "user" path with updateRegister: POST here, PUT there.
     */
    @POST("user")
    Call<ResponseBody> addRegister(@Body RequestBody param);

    @PUT("user")
    Call<ResponseBody> updateRegister(@Body RequestBody param);

    /**
     * Posts to "controller", the same path that updateController sends a PUT to.
     */
    @POST("controller")
    Call<ResponseBody> smsVerification(@Body RequestBody param);

    @POST("verifysim")
    Call<ResponseBody> simVerification(@Body RequestBody param);

    @PUT("controller")
    Call<ResponseBody> updateController(@Body RequestBody param);

    @PUT("forgotpassword")
    Call<ResponseBody> forgotPassword(@Body RequestBody param);

    /**
     * The dealer variant of the trace lookup puts the dealer's user id before the trace code.
     */
    @GET("dealer/{userId}/tracecode/{mDeviceCode}")
    Call<ResponseBody> deviceTraceDealer(@Path("userId") String userId,
                                         @Path("mDeviceCode") String deviceCode);

    /**
     * GET, POST and PUT share this cluster path. Only the DELETE form adds a group id segment.
     */
    @GET("user/{userId}/cluster")
    Call<ResponseBody> getGroupValues(@Path("userId") String userId);

    @POST("user/{userId}/cluster")
    Call<ResponseBody> addGroupValues(@Path("userId") String userId,@Body RequestBody param);

    @PUT("user/{userId}/cluster")
    Call<ResponseBody> updateGroupValues(@Path("userId") String userId,@Body RequestBody param);

    /**
     * The dealer id comes first and the customer's user id second, the same order as the
     * placeholders in the path.
     */
    @GET("dealer/{mDealerId}/user/{userId}/controller")
    Call<ResponseBody> getDealerCustomerDeviceDetails(@Path("mDealerId") String dealerId,
                                                      @Path("userId") String userId);

    /**
     * The mobile number, not a user id, is the path key here.
     */
    @GET("user/{mobileno}/details")
    Call<ResponseBody> getSubUSer(@Path("mobileno") String mobileNumber);

    @GET("user/{userId}/invitee/list")
    Call<ResponseBody> getCusterSharedDevice(@Path("userId") String userId);

    @GET("user/{userId}/node")
    Call<ResponseBody> getNode(@Path("userId") String userId);

    /**
     * Removes one cluster. The group id comes from the matching list call above.
     */
    @DELETE("user/{userId}/cluster/{mGroupId}")
    Call<ResponseBody> deleteGroupValues(@Path("userId") String userId,
                                        @Path("mGroupId") String groupId);

    @GET("user/{userId}/controller/list")
    Call<ResponseBody> getControllerList(@Path("userId") String userId);

    /**
     * Takes a share id from the invitee list call and returns the controllers under that share.
     */
    @GET("user/{userId}/share/{mShareId}/controller")
    Call<ResponseBody> getCusterSharedDeviceListItem(@Path("userId") String userId,
                                                    @Path("mShareId") String mShareId);

    /**
     * Creates a node with a body only. Reading, updating and deleting go through the user-scoped
     * paths below.
     */
    @POST("node")
    Call<ResponseBody> addNode(@Body RequestBody param);

    @GET("user/{userId}/node/{nodeId}")
    Call<ResponseBody> getNodeDetails(@Path("userId") String userId,@Path("nodeId") String nodeId);

    @PUT("user/{userId}/node/{nodeId}")
    Call<ResponseBody> updateNodeUpdate(@Path("userId") String userId,@Path("nodeId") String nodeId, @Body RequestBody param);

    @DELETE("user/{userId}/node/{nodeId}")
    Call<ResponseBody> deleteNodeDetails(@Path("userId") String userId,@Path("nodeId") String nodeId);

    /**
     * An overload with two ids hits nodeUnMapList. The three-id getNodeList further down hits a
     * different nodelist route, and Java picks between them by argument count.
     */
    @GET("user/{userId}/controller/{controllerId}/nodeUnMapList")
    Call<ResponseBody> getNodeList(@Path("userId") String userId,@Path("controllerId") String controllerId);

    /**
     * POST adds and PUT updates on this same share path. Removal goes through
     * deleteSubUserDetails.
     */
    @POST("user/share/controller")
    Call<ResponseBody> addSubUser(@Body RequestBody param);

    @GET("user/{userId}/shareuser/list")
    Call<ResponseBody> getSubUserList(@Path("userId") String userId);

    @PUT("user/share/controller")
    Call<ResponseBody> updateSubUserDetails(@Body RequestBody param);

    @GET("user/{userId}/controller/{controllerId}/node/{nodeId}")
    Call<ResponseBody> getSingleNodeNodeList(@Path("userId") String userId,@Path("controllerId") String controllerId,@Path("nodeId") String nodeId);

    /**
     * The template ends in a slash, so the request path ends in one too.
     */
    @POST("user/{userId}/subuser/{shareUserId}/servicerequest/")
    Call<ResponseBody> createService(@Path("userId") String userId, @Path("shareUserId") String shareUserId,@Body RequestBody param);

    @GET("user/{userId}/subuser/{subUserId}/controller/{controllerId}/messages/")
    Call<ResponseBody> getFaultMessageList(@Path("userId") String userId,@Path("subUserId") String subUserId,@Path("controllerId") String controllerId);

    @POST("user/{userId}/subuser/{subUserId}/controller/messages/")
    Call<ResponseBody> addFaultSms(@Path("userId") String userId,@Path("subUserId") String subUserId,@Body RequestBody param);

    /**
     * Maps nodes to a controller. updateMappedNodeUpdate changes one mapping, and
     * unMappedNodeDetails removes one.
     */
    @POST("user/{userId}/controller/{controllerId}/node")
    Call<ResponseBody> addMappedNodeList(@Path("userId") String userId,@Path("controllerId") String controllerId,@Body RequestBody param);

    @PUT("user/{userId}/controller/{controllerId}/node/{nodeId}")
    Call<ResponseBody> updateMappedNodeUpdate(@Path("userId") String userId,@Path("controllerId") String controllerId,@Path("nodeId") String nodeId,@Body RequestBody param);

    /**
     * Sends a PUT with a body, despite the get prefix. The DND and mode calls below follow the
     * same shape.
     */
    @PUT("user/{userId}/subuser/{subuserId}/controller/{userDeviceId}/manualstatus")
    Call<ResponseBody> getOnOffStatus(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("userDeviceId") String userDeviceId, @Body RequestBody param);


    @PUT("user/{userId}/subuser/{subuserId}/controller/{userDeviceId}/dndstatus")
    Call<ResponseBody> getDNDStatus(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("userDeviceId") String userDeviceId, @Body RequestBody param);

    @PUT("user/{userId}/subuser/{subuserId}/controller/{userDeviceId}/mode")
    Call<ResponseBody> getOperationStatus(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("userDeviceId") String userDeviceId, @Body RequestBody param);


    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}")
    Call<ResponseBody> getLiveUpdate(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId);

    @POST("user/{userId}/subuser/{subuserId}/controller/{controllerId}/view/messages/")
    Call<ResponseBody> viewStatus(@Path("userId") String userId, @Path("subuserId") String subuserId, @Path("controllerId") String controllerId, @Body RequestBody body);

    @POST("user/{userId}/subuser/{subuserId}/controller/{controllerId}/view/resend/messages/")
    Call<ResponseBody> viewResendStatus(@Path("userId") String userId, @Path("subuserId") String subuserId, @Path("controllerId") String controllerId, @Body RequestBody body);

    /**
     * The only method with a typed result. It needs a converter able to build LiveResponse
     * registered on the Retrofit instance, while ResponseBody needs none. The call argument fills
     * its own path segment.
     */
    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/call/{call}/livestatus")
    Call<LiveResponse> getLiveStatus(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId,@Path("call") String call);


    /**
     * Stopping live status is a GET with no body, on a path next to the livestatus route.
     */
    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/livestatus/stop")
    Call<ResponseBody> stopLiveStatus(@Path("userId") String userId, @Path("subuserId") String subuserId, @Path("controllerId") String controllerId);

    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/nodelist")
    Call<ResponseBody> getNodeList(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId);

    /**
     * The argument becomes the entire relative path, whatever the parameter is named.
     */
    @GET("{categorylist}")
    Call<ResponseBody> getSellingDevices(@Path("categorylist") String userId);

    /**
     * The singular "program" route and the plural "programs" route below are separate endpoints.
     */
    @GET("user/{userId}/controller/{controllerId}/program")
    Call<ResponseBody> getProgramList(@Path("userId") String userId,@Path("controllerId") String controllerId);

    @GET("user/{userId}/controller/{controllerId}/programs")
    Call<ResponseBody> getProgramNameList(@Path("userId") String userId,@Path("controllerId") String controllerId);


    /**
     * POST adds zone nodes and PUT updates them on this zone path. GET and DELETE add a zone
     * segment.
     */
    @POST("user/{userId}/controller/{controllerId}/program/{programId}/zone")
    Call<ResponseBody> addZoneNodes(@Path("userId") String userId,@Path("controllerId") String controllerId,@Path("programId") String programId,@Body RequestBody param);

    @GET("user/{userId}/controller/{controllerId}/program/{programId}/zone/{zoneNumber}")
    Call<ResponseBody> getZoneDetails(@Path("userId") String userId,@Path("controllerId") String controllerId,@Path("programId") String programId,@Path("zoneNumber") String zoneNumber);

    /**
     * On the wire the query names are s1 and s2. A null value drops that parameter from the URL.
     */
    @DELETE("user/{userId}/controller/{controllerId}/program/{programId}/zone/{zoneId}?")
    Call<ResponseBody> resetZoneNodes(@Path("userId") String userId,@Path("controllerId") String controllerId, @Path("programId") String programId, @Path("zoneId") String zoneId, @Query("s1") String valveSms, @Query("s2") String sensorSms);

    @PUT("user/{userId}/controller/{controllerId}/program/{programId}/zone")
    Call<ResponseBody> updateZoneNodes(@Path("userId") String userId,@Path("controllerId") String controllerId,@Path("programId") String programId,@Body RequestBody param);

    /**
     * Same tail as getValveList, but with no sub-user segment.
     */
    @GET("user/{userId}/controller/{controllerId}/program/{programId}/node")
    Call<ResponseBody> getProgramsNodes(@Path("userId") String userId,@Path("controllerId") String controllerId,@Path("programId") String programId);

    @GET("user/{userId}")
    Call<ResponseBody> getProfile(@Path("userId") String userId);

    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/zonelist")
    Call<ResponseBody> getZoneList(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId);

    /**
     * The "?" ends the template with no static query, and fromDate is appended as a query
     * parameter.
     */
    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/power/graph?")
    Call<ResponseBody> getPowerData(@Path("userId") String userId, @Path("subuserId") String subuserId, @Path("controllerId") String controllerId, @Query("fromDate") String fromDate);

    /**
     * Both fromDate and programName go into the query. A null programName leaves that parameter
     * out.
     */
    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/zone/graph?")
    Call<ResponseBody> getValveData(@Path("userId") String userId, @Path("subuserId") String subuserId, @Path("controllerId") String controllerId, @Query("fromDate") String fromDate, @Query("programName") String programName);

    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/program/{programId}/node")
    Call<ResponseBody> getValveList(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId,@Path("programId") String ProgId);

    /**
     * Three path values fill the placeholders in declaration order: user, sender and chat flag.
     */
    @GET("user/{userId}/fromUser/{fromUserId}/chat/{chatFlag}")
    Call<ResponseBody> getChatListApi(@Path("userId") String userId,
                                     @Path("fromUserId") String fromUserId,
                                     @Path("chatFlag") String chatFlag);

    /**
     * The Java parameter toUserId fills the dealerId placeholder. The annotation name decides the
     * slot.
     */
    @GET("user/{userId}/receiver/{dealerId}/chat")
    Call<ResponseBody> getChatMessageApi(@Path("userId") String userId,
                                        @Path("dealerId") String toUserId);

    /**
     * Posts the message body to the same user/dealer pair that getChatMessageApi reads from.
     */
    @POST("user/{userId}/dealer/{dealerId}/message")
    Call<ResponseBody> sendChatMessagApi(@Path("userId") String userId,
                                        @Path("dealerId") String toUserId,
                                        @Body RequestBody body);

    @GET("user/{userId}/dealer/call")
    Call<ResponseBody> getDealerCallListApi(@Path("userId") String userId);

    @GET("user/{userId}/dealer/list")
    Call<ResponseBody> getDealerChatListApi(@Path("userId") String userId);

    /**
     * Sits under the dealer prefix, with the user id in the dealer slot, and filters by category
     * id.
     */
    @GET("dealer/{userId}/category/{categoryId}")
    Call<ResponseBody> getSellingUnit(@Path("userId") String userId,
                                         @Path("categoryId") String categoryId);

    @GET("admin/{userId}/dealer/list")
    Call<ResponseBody> getDealerListApi(@Path("userId") String userId);

    @GET("user/{userId}/subuser/{subuserId}/controller/{userDeviceId}/view")
    Call<ResponseBody> getViewControllerCustomerDetails(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("userDeviceId") String userDeviceId);

    /**
     * The user device id here is the same value that getViewControllerCustomerDetails takes as
     * userDeviceId.
     */
    @DELETE("user/{userId}/controller/{userDeviceId}")
    Call<ResponseBody> deleteViewControllerCustomerDetails(@Path("userId") String userId,@Path("userDeviceId") String userDeviceId);

    @GET("user/{userId}/subuser/{subuserId}/controller/{deviceId}/deviceId/{userDeviceId}/replace")
    Call<ResponseBody> deviceReplaceTraceDealer(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("deviceId") String deviceId,@Path("userDeviceId") String userDeviceId);

    @GET("user/{userId}/shareuser/{mSubUserCode}/details")
    Call<ResponseBody> getSubUserDetails(@Path("userId") String userId,@Path("mSubUserCode") String mSubUserCode);

    @DELETE("user/{userId}/controller/{controllerId}/node/{nodeId}?")
    Call<ResponseBody> unMappedNodeDetails(@Path("userId") String userId, @Path("controllerId") String controllerId, @Path("nodeId") String nodeId, @Query("sentSms") String sentSms);

    /**
     * Sends a PUT with a body to the share-user path, despite the delete prefix.
     */
    @PUT("user/{userId}/shareuser/{shareUserId}")
    Call<ResponseBody> deleteSubUserDetails(@Path("userId") String userId,@Path("shareUserId") String shareUserId,@Body RequestBody param);

    /**
     * menuId is an int and is turned into text for the path segment.
     */
    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/menu/{menuId}/settings")
    Call<ResponseBody> getSettingsMenu(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId,@Path("menuId") int menuId);

    /**
     * Unhide is a PUT and hide is a POST on the same hidemenu path. The body decides the rest.
     */
    @PUT("user/{userId}/subuser/{shareUserId}/controller/{controllerId}/menu/{menuId}/hidemenu")
    Call<ResponseBody> menuUnHide(@Path("userId") String userId,@Path("shareUserId") String shareUserId,@Path("controllerId") String controllerId,@Path("menuId") int menuId,@Body RequestBody param);

    @POST("user/{userId}/subuser/{shareUserId}/controller/{controllerId}/menu/{menuId}/hidemenu")
    Call<ResponseBody> menuHide(@Path("userId") String userId,@Path("shareUserId") String shareUserId,@Path("controllerId") String controllerId,@Path("menuId") int menuId,@Body RequestBody param);

    /**
     * POST, PUT and GET share the commonsettings path: POST stores settings, PUT resets them, GET
     * reads them.
     */
    @POST("user/{userId}/subuser/{subuserId}/controller/{controllerId}/commonsettings")
    Call<ResponseBody> putCommonSetting(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId,@Body RequestBody param);

    @PUT("user/{userId}/subuser/{subuserId}/controller/{controllerId}/commonsettings")
    Call<ResponseBody> resetCommonSetting(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId,@Body RequestBody param);

    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/commonsettings")
    Call<ResponseBody> getCommonSetting(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId);

    @POST("dealer/controller")
    Call<ResponseBody> addController(@Body RequestBody param);

    @POST("dealer/sales")
    Call<ResponseBody> SellingUnit(@Body RequestBody param);

    /**
     * referenceId and menuId are both int path segments. The POST form below uses the reference id
     * alone.
     */
    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/menu/{referenceId}/settings/{menuId}")
    Call<ResponseBody> getFinalMenu(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId,@Path("referenceId") int referenceId,@Path("menuId") int menuId);

    @POST("user/{userId}/subuser/{subuserId}/controller/{controllerId}/menu/{referenceId}/settings")
    Call<ResponseBody> addViewType4(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId,@Path("referenceId") int referenceId,@Body RequestBody param);

    @GET("user/{userId}/servicerequest")
    Call<ResponseBody> getServiceRequestList(@Path("userId") String userId);

    @PUT("user/{userId}/dealer/servicerequest/")
    Call<ResponseBody> updateService(@Path("userId") String userId,@Body RequestBody param);

    /**
     * Sign-out is a PUT with a body, not a GET.
     */
    @PUT("signout")
    Call<ResponseBody> logOut(@Body RequestBody param);

    @PUT("user/{userId}/subuser/{subuserId}/replace")
    Call<ResponseBody> replaceController(@Path("userId") String userId,@Path("subuserId") String subuserId,@Body RequestBody param);

    /**
     * Three device listings: without clusters, grouped by cluster, and for one cluster's id.
     */
    @GET("controller/user/{userId}")
    Call<ResponseBody> getMyDevicesWithoutGroupList(@Path("userId") String userId);

    @GET("controller/user/{userId}/cluster")
    Call<ResponseBody> getMyDevicesWithGroupList(@Path("userId") String userId);

    @GET("user/{userId}/cluster/{groupId}/controller")
    Call<ResponseBody> getMyDevicesWithGroupItemList(@Path("userId") String userId,@Path("groupId") String groupId);

    /**
     * PUT updates and GET reads the same message settings path.
     */
    @PUT("user/{userId}/subuser/{subuserId}/controller/{controllerId}/message")
    Call<ResponseBody> updateNotification(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId, @Body RequestBody param);

    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/message")
    Call<ResponseBody> getNotificationSettings(@Path("userId") String userId,@Path("subuserId") String subuserId,@Path("controllerId") String controllerId);

    @PUT("user/{userId}/subuser/{subuserId}/program")
    Call<ResponseBody> updateProgramName(@Path("userId") String userId,@Path("subuserId") String subuserId, @Body RequestBody body);

    @GET("dealer/{userId}/customer")
    Call<ResponseBody> getDealerCustomerDetails(@Path("userId") String userId);

    @GET("dealer/{userId}/product/{deviceId}/details")
    Call<ResponseBody> getDealerDetails(@Path("userId") String userId, @Path("deviceId") String deviceId);

    /**
     * The programId argument fills the final zoneset segment. The shared user goes in the subuser
     * slot.
     */
    @GET("user/{userId}/subuser/{shareUserId}/controller/{controllerId}/zoneset/{programId}")
    Call<ResponseBody> getZoneSet(@Path("userId") String userId, @Path("shareUserId") String shareUserId, @Path("controllerId") String controllerId, @Path("programId") String programId);

    @GET("user/{userId}/subuser/{subuserId}/controller/{controllerId}/valve/status")
    Call<ResponseBody> getNodesList(@Path("userId") String userId, @Path("subuserId") String subuserId, @Path("controllerId") String controllerId);

    /**
     * The leading "/" keeps only the base URL's host, so this reaches the geocoding service only
     * through a Retrofit instance whose base host serves it. latlng, key and sensor are sent as
     * query parameters.
     */
    @GET("/maps/api/geocode/json?")
    Call<ResponseBody> getAddress(@Query("latlng") String latitudLongitude, @Query("key") String googleKey, @Query("sensor") String sensor);
}
