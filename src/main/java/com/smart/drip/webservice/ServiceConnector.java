/*
 * Sends the app's HTTP requests to a REST server through Retrofit and hands each reply back as one
 * string to a single registered listener. Each public request method builds a request body through
 * PayLoad where one is needed, makes a fresh RequestApi proxy from getRetrofit, and enqueues the
 * call so the network work runs off the calling thread. Every HTTP reply funnels into
 * onReadSuccess, which reads the body text, and every transport failure into onReadFail, which
 * sends a fixed JSON error with code 502 instead. The only per-instance state is that listener, so
 * registerCallback must run before a request is started, and all replies of one instance reach the
 * same listener in whatever order they arrive.
 */
package com.smart.drip.webservice;

import android.util.Log;

import com.smart.drip.model.ControllerSettingsMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Any request method can be called on the same instance, even several at once. Their replies are
 * told apart only by what the listener receives, since nothing records which request a reply
 * belongs to.
 */
public class  ServiceConnector
{
    /**
     * Parsed once when the class is loaded into the JSON media type with a UTF-8 charset, and
     * shared by every instance as a static constant.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One StartApplication object is shared by every ServiceConnector. getRetrofit reads its
     * baseUrl each time it runs, so a changed baseUrl applies to every request started afterwards
     * but not to calls already enqueued.
     */
    public static StartApplication sA = new StartApplication ();
    /**
     * Builds a new Retrofit and a new OkHttpClient on every call, and each request method calls it
     * once per request, so no client or connection pool is shared between requests. Retrofit's
     * builder throws NullPointerException for a null base URL, which the try-wrapped methods turn
     * into the 502 reply. It throws IllegalArgumentException for a malformed URL or one whose path
     * does not end in a slash, which no catch here handles.
     */
    public static Retrofit getRetrofit()
    {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only when the ServiceConnector tag is
        // loggable at DEBUG. Log.isLoggable defaults to INFO, so normally only the BASIC level
        // applies, which logs the request and response lines without headers or bodies.
        interceptor.setLevel(Log.isLoggable("ServiceConnector", Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.BASIC);

        // Application interceptors run in the order they are added, so the logging interceptor
        // sees the request before the deviceType header is attached and its log lines never show
        // that header. The 20 second limit applies separately to connecting, writing and reading,
        // so one slow request can take longer than 20 seconds in total before onFailure runs.
        return new Retrofit.Builder()
                .baseUrl(sA.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient().newBuilder()
                        .addInterceptor(interceptor)
                        .addInterceptor(
                                new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {
                                        // OkHttp requests are immutable, so the header is put on a
                                        // rebuilt copy and only that copy proceeds down the chain.
                                        // addHeader appends, so any deviceType value already
                                        // present is kept rather than replaced.
                                        Request request = chain.request();
                                        Request newRequest = request.newBuilder()
                                                .addHeader("deviceType", "mobile")
                                                .build();
                                        return chain.proceed(newRequest);
                                    }

                                })
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build())
                .build();
    }

    /**
     * Receives exactly one string per finished request. On success this is the raw response body
     * text, and on any failure it is the fixed 502 error JSON from onReadFail. The listener has to
     * tell the two apart by content, for example by reading the code field.
     */
    public interface ServiceCallBack
    {
        public void callbackReturn(String serviceResult);
    }
    /**
     * Only one listener is kept per instance. It is read when each reply arrives, not when the
     * request starts, so replacing it while a request is in flight sends that pending reply to the
     * new listener.
     */
    private ServiceCallBack serviceCallBack;
    /**
     * Must be called before any request method, because both result paths call the listener
     * without a null check. Calling it again simply replaces the earlier listener for all later
     * replies.
     */
    public void registerCallback(ServiceCallBack serviceCallBack)
    {
        this.serviceCallBack=serviceCallBack;
    }

    /**
     * Handles every HTTP reply, whatever its status code. Retrofit's body() is non-null only for
     * 2xx codes, so for a reply such as 404 or 500 responseBody is null and string() throws
     * NullPointerException. The listener then gets the 502 error JSON instead of the server's own
     * error text.
     */
    private void onReadSuccess(retrofit2.Response<ResponseBody> response)
    {
        try
        {
            ResponseBody responseBody = response.body();
            // The body can only be read once, so keep the text for the callback and the log
            String responseString = responseBody.string();
            // Runs on the thread Retrofit delivers callbacks on, which on Android is the main
            // thread by default. The listener can therefore touch views directly, but slow work
            // inside it blocks the UI.
            serviceCallBack.callbackReturn(responseString);
            // Uses the same DEBUG check as the body logging in getRetrofit, so by default no reply
            // text is printed here.
            if (Log.isLoggable("ServiceConnector", Log.DEBUG))
            {
                Log.i("Reponse\u00a0Body", responseString);
            }
        }
        catch(NullPointerException e)
        {
            // Java picks the overload from the static type of the argument, so this goes to
            // onReadFail(NullPointerException) and ends with the NullPointer log tag.
            onReadFail(e);
        }
        catch (Exception e)
        {
            // Any other exception goes to the Throwable overload, for example an IOException
            // thrown while string() reads the body stream.
            onReadFail(e);
        }
    }
    /**
     * Chosen at compile time wherever the argument's static type is NullPointerException, which
     * covers every catch block in this class. It sends the same JSON as the Throwable overload,
     * and only its final log tag differs.
     */
    private void onReadFail(NullPointerException e)
    {
        // toString gives the exception class name plus its message, so the line still says which
        // exception it was when the message is null.
        Log.e("Response", e.toString());
        // The listener receives an object holding code 502 and the message text below, whatever
        // the real cause was. org.json's put throws only for a null key or a non-finite number, so
        // the catch below does not run for these fixed values.
        JSONObject errorJSON = new JSONObject();
        try
        {
            errorJSON.put("code", 502);
            errorJSON.put("message", "Server error! Please try again");
        } catch (JSONException e1)
        {
            Log.e("Response", e1.getMessage());
        }
        // Delivered on the thread that called onReadFail. That is Retrofit's callback thread for
        // onFailure and for errors in onReadSuccess, or the caller's own thread when a catch block
        // in a request method runs it synchronously before enqueue.
        serviceCallBack.callbackReturn(errorJSON.toString());
        Log.e("Response NullPointer", errorJSON.toString());
    }
    /**
     * Reached from every onFailure callback, such as connection errors, any of the 20 second
     * timeouts or a cancelled call, and from the general catch in onReadSuccess. It builds the
     * same 502 JSON as the other overload.
     */
    private void onReadFail(Throwable e)
    {
        Log.e("Response", e.toString());
        JSONObject errorJSON = new JSONObject();
        try
        {
            errorJSON.put("code", 502);
            errorJSON.put("message", "Server error! Please try again");
        } catch (JSONException e1)
        {
            Log.e("Response", e1.getMessage());
        }
        serviceCallBack.callbackReturn(errorJSON.toString());
        Log.e("Response Throwable", errorJSON.toString());
    }

    /**
     * PayLoad.getRegisterRequestBody runs inside the try here, so a NullPointerException while
     * building the body reaches the listener as the 502 error JSON instead of reaching the caller.
     * All eighteen values, including the password and the alternate number list, go only into the
     * body, and RequestApi.addRegister gets no separate arguments.
     */
    public void registerAccount(String mobileCountryCode, String mobileNumber, String userName, String userType,
                                String language, String addressOne, String addressTwo, String town,
                                String village, String country, String state, String city, String postalCode,
                                ArrayList<String> altMobileNumber, String email,
                                String password, String deviceToken, String macAddress) {

        try{
        RequestBody requestBody = PayLoad.getRegisterRequestBody(mobileCountryCode, mobileNumber, userName, userType, language, addressOne, addressTwo,
                town, village, country, state, city, postalCode, altMobileNumber, email, password, deviceToken, macAddress);
        // create only builds a proxy for the interface, so no network work happens until enqueue
        // is called below.
        RequestApi requestApi = getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.addRegister(requestBody);
        // enqueue returns at once. Retrofit later runs exactly one of onResponse or onFailure, and
        // each passes straight to the shared handlers, so the listener always hears once about
        // this call.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
            }
        catch(NullPointerException e){
            // Covers only failures before enqueue, such as a null base URL or a null value
            // rejected while the body is built. Failures after enqueue arrive through onFailure.
            onReadFail(e);
        }
    }

    /**
     * Unlike registerAccount, the body is built before the try, so an exception from
     * PayLoad.getSignInRequestBody goes to the caller and the listener hears nothing. The six
     * values, including the password and device token, all go into that body.
     */
    public void signinAccount(String mobileCountryCode, String mobileNumber, String password, String language,String deviceToken,String macAddress) {
        RequestBody requestBody = PayLoad.getSignInRequestBody(mobileCountryCode, mobileNumber, password, language,deviceToken,macAddress);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);

            Call<ResponseBody> call = requestApi.signIn(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            // The stack trace goes to standard error before the listener gets the 502 error JSON.
            // This is the only request method here that prints it.
            e.printStackTrace();
            onReadFail(e);
        }

    }

    /**
     * The tracker code is the only input. It goes straight to RequestApi.deviceTrace as an
     * argument with no body, and the whole setup sits inside the try.
     */
    public void addUnitDeviceTrace(String trackerCode) {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.deviceTrace(trackerCode);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Builds the body from the five values before the try, so a PayLoad exception reaches the
     * caller. The body is then posted through RequestApi.simVerification, and the reply text goes
     * to the listener as is.
     */
    public void simVerication(String userId, String productId, String dealerId,String countryCode,String simNumber) {
        RequestBody requestBody = PayLoad.getSimVerificationRequestBody(userId, productId, dealerId,countryCode,simNumber);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);

            Call<ResponseBody> call = requestApi.simVerification(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * The new password travels in the body together with the country code and mobile number.
     * PayLoad runs outside the try, so its exceptions reach the caller rather than the listener.
     */
    public void forgotPassword(String mobileCountryCode, String mobileNumber,String password) {
        RequestBody requestBody = PayLoad.getForgotPasswordRequestBody(mobileCountryCode, mobileNumber,password);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.forgotPassword(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }


    /**
     * Sends only the userId to RequestApi.getProfile, with no body. The listener receives the
     * reply text as is, or the 502 JSON on a non-2xx code or a network failure.
     */
    public void getProfilevalues(String userId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getProfile(userId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Takes the same fields as registerAccount minus the password, plus userId at the end. Here
     * the body is built before the try, so a PayLoad exception goes to the caller, whereas
     * registerAccount turns the same kind of exception into the 502 reply.
     */
    public void updateRegisterAccount(String mobileCountryCode, String mobileNumber, String userName, String userType,
                                      String language, String addressOne, String addressTwo, String town,
                                      String village, String country, String state, String city,
                                      String postalCode, ArrayList<String> altMobileNumber, String email,
                                      String deviceToken, String macAddress, String userId)
    {
        RequestBody requestBody = PayLoad.getUpdateRegisterRequestBody(mobileCountryCode, mobileNumber, userName, userType, language, addressOne, addressTwo, town, village, country, state, city, postalCode, altMobileNumber, email, deviceToken, macAddress, userId);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.updateRegister(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }

    }

    public void sellingUnits(String mUserId,String mCategoryId){

        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getSellingUnit(mUserId,mCategoryId);
            // Both ids are logged at INFO level on every call, regardless of the DEBUG tag that
            // gates body logging. They are logged after the call object is created but before it
            // is enqueued.
            Log.i("mUserId",mUserId);
            Log.i("mCategoryId",mCategoryId);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * The JSONArray of units goes to PayLoad.getSellingUnitRequestBody along with the seller's id,
     * type, name and number. The request goes out through RequestApi.SellingUnit, which is a
     * different RequestApi method from the getSellingUnit that sellingUnits uses.
     */
    public void getSellingto(String userId,String userType,String userName,String mobileCountryCode,String mobileNumber,JSONArray sellingUnitArrayObj){

        RequestBody requestBody = PayLoad.getSellingUnitRequestBody(userId,userType,userName,mobileCountryCode,mobileNumber,sellingUnitArrayObj);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.SellingUnit(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }

    }

    /**
     * Passes the user id and device id, in that order, to RequestApi.getDealerDetails with no
     * body.
     */
    public void getDeviceDealer(String mUserId,String mDeviceId){

        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getDealerDetails(mUserId,mDeviceId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Has the same shape as addUnitDeviceTrace, but sends a user id and a device id to
     * RequestApi.deviceTraceDealer instead of a tracker code.
     */
    public void addUnitDeviceTraceDealer(String mUserId,String mDeviceId)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.deviceTraceDealer(mUserId,mDeviceId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Takes both ids as int, unlike most methods here, which take strings. The ids go into the
     * body built by PayLoad.getAddControllerRequestBody rather than being passed to RequestApi
     * separately, and the body is built before the try.
     */
    public void addController(int userId,int deviceId){

        RequestBody requestBody = PayLoad.getAddControllerRequestBody(userId, deviceId);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.addController(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e)
        {
            onReadFail(e);
        }
    }


    /**
     * Looks up through RequestApi.getDealerCustomerDetails with the one user id and no body.
     */
    public void getCustomerDetails(String mUserId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getDealerCustomerDetails(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    public void getCustomerDeviceDetails(String customerId,String userId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // RequestApi.getDealerCustomerDeviceDetails takes userId first and customerId second,
            // the reverse of this method's parameters. A caller therefore passes customerId first
            // here, and it reaches the request second.
            Call<ResponseBody> call = requestApi.getDealerCustomerDeviceDetails(userId,customerId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * Keyed by mobile number rather than by an id. The number goes to RequestApi.getSubUSer
     * unchanged, with no body.
     */
    public void subUserDetails(String mMobileNumber){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getSubUSer(mMobileNumber);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * Sends the user id alone to RequestApi.getControllerList. The whole setup is inside the try,
     * so a null base URL gives the listener the 502 reply.
     */
    public void getControllerList(String mUserId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getControllerList(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * The caller builds the RequestBody, and this method only sends it. Its fields and content
     * type are set entirely by the caller.
     */
    public void addSubUser(RequestBody requestBody){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.addSubUser(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * Sends the user id and subuser id, in that order, to RequestApi.getSubUserDetails with no
     * body.
     */
    public void getSubUserDetails(String mUserId,String mSubUserId){

        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getSubUserDetails(mUserId,mSubUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }


    /**
     * Sends both ids plus a body the caller built to RequestApi.deleteSubUserDetails. This method
     * adds nothing to the body.
     */
    public void deleteSubUser(String mUserId,String subUserId,RequestBody requestBody){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.deleteSubUserDetails(mUserId,subUserId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }

    }

    /**
     * Like addSubUser, it sends a caller-built body unchanged, here through
     * RequestApi.updateSubUserDetails.
     */
    public void updateSubUser(RequestBody requestBody){

        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.updateSubUserDetails(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * Sends only the user id to RequestApi.getSubUserList, inside the try.
     */
    public void subUserList(String mUser)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getSubUserList(mUser);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * Builds the body inside the try from eight values, with groupNumber as the only int, and
     * posts it through RequestApi.smsVerification. Because PayLoad runs inside the try, a
     * NullPointerException while building the body becomes the 502 reply.
     */
    public void addUnit(String userId, String productId, String dealerId, String countryCode,
                        String simNumber, String deviceName, int groupNumber,String sentSms)
    {
        try
        {
            RequestBody requestBody = PayLoad.getAddUnitBody(userId,productId,dealerId,countryCode,simNumber,deviceName,groupNumber,sentSms);
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.smsVerification(requestBody);
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }
        catch(NullPointerException e)
        {
            onReadFail(e);
        }
    }

    public void getGroupvalues(String userId)
    {
        // This URL is assembled only for the log line. The request takes its path from
        // RequestApi.getGroupValues, so the two can differ. With a null baseUrl the line logs the
        // text null followed by user/ and the id, and getRetrofit then throws inside the try.
        Log.i("URL",sA.baseUrl+"user/"+userId+"/cluster");
        Log.i("METHOD","GET");
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getGroupValues(userId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * All five values go to RequestApi.getValveData as separate arguments, including the start
     * date and program name, with no body.
     */
    public void getValveData(String userId,String subUserId,String controllerId,String fromDate,String programName)
    {
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getValveData(userId,subUserId,controllerId,fromDate,programName);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Has the same shape as getValveData, but without the program name. The reply goes to the
     * listener unchanged.
     */
    public void getMotorData(String userId,String subUserId,String controllerId,String fromDate)
    {
        try
        {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // Sent through requestApi.getPowerData with the same ids and date this method
            // receives.
            Call<ResponseBody> call = requestApi.getPowerData(userId,subUserId,controllerId,fromDate);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                        onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e)
        {
            onReadFail(e);
        }
    }
    public void addGroupvalues(String groupName,String userId){
        // Built outside the try. userId goes to RequestApi ahead of the body and is passed on
        // unchanged.
        RequestBody requestBody = PayLoad.getAddGroupRequestBody(groupName);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.addGroupValues(userId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }
    public void updateGroupvalues(String groupName,String groupId,String userId){
        // Built outside the try, from the group name and id; userId is passed on unchanged.
        RequestBody requestBody = PayLoad.updateGroupRequestBody(groupName,groupId);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.updateGroupValues(userId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * getRetrofit runs before the try, so a null base URL throws out of this method instead of
     * reaching the listener as the 502 reply.
     */
    public void deleteGroupvalues(String groupId,String userId)
    {
        RequestApi requestApi = getRetrofit().create(RequestApi.class);
        try{
            // groupId is this method's first parameter, but it goes to
            // RequestApi.deleteGroupValues second, after userId.
            Call<ResponseBody> call = requestApi.deleteGroupValues(userId,groupId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    onReadFail(t);

                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Sends the user id alone to RequestApi.getCusterSharedDevice, inside the try.
     */
    public void getCustomerSharedList(String mUserId){

        try {
            RequestApi requestApi= getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getCusterSharedDevice(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * Adds the id of the user the devices are shared with, passed second to
     * RequestApi.getCusterSharedDeviceListItem.
     */
    public void getCustomerSharedListItem(String mUserId,String mShareUserId){

        try {
            RequestApi requestApi= getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getCusterSharedDeviceListItem(mUserId,mShareUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * Sends the user id to RequestApi.getMyDevicesWithoutGroupList. Its sibling methods below
     * differ only in the RequestApi method and, for the item list, an added group id.
     */
    public void myDeviceWithOutGroupList(String mUserId){
        try {
            RequestApi requestApi= getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getMyDevicesWithoutGroupList(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }
    /**
     * Same shape as myDeviceWithOutGroupList, through RequestApi.getMyDevicesWithGroupList.
     */
    public void myDeviceWithGroupList(String mUserId){
        try {
            RequestApi requestApi= getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getMyDevicesWithGroupList(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }
    /**
     * Passes the group id after the user id, so the reply covers the devices of one group.
     */
    public void myDeviceWithGroupItemList(String mUserId,String mGroupId){
        try {
            RequestApi requestApi= getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getMyDevicesWithGroupItemList(mUserId,mGroupId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }
    public void getSellingDevices()
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // Takes no input. The fixed string categorylist is the only argument given to
            // RequestApi.getSellingDevices.
            Call<ResponseBody> call = requestApi.getSellingDevices("categorylist");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * No try block here. Any exception from getRetrofit or from building the call goes to the
     * caller, and only results after enqueue reach the listener.
     */
    public void getViewControllerDetails(String mUserId, String mSubUserId, String mControlllerId){
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.getViewControllerCustomerDetails(mUserId,mSubUserId,mControlllerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    public void deleteViewControllerDetails(String mUserDeviceId, String mUserId){
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        // mUserDeviceId is this method's first parameter, but it goes to RequestApi second, after
        // mUserId.
        Call<ResponseBody> call = requestApi.deleteViewControllerCustomerDetails(mUserId,mUserDeviceId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * groupNumber is the only int. All eleven values go into the body built by
     * PayLoad.getEditUnitBody, which is then posted through RequestApi.updateController.
     */
    public void updateViewController(String userId,String userDeviceId, String countryCode, String simNumber,
                                     String deviceName,int groupNumber, String operationMode, String
                                             editType, String gprsMode, String smsMode,
                                     String sentSms) {

        // No try here either, so a PayLoad exception reaches the caller.
        RequestBody requestBody = PayLoad.getEditUnitBody(userId,userDeviceId,countryCode,simNumber,deviceName,groupNumber,operationMode,editType,gprsMode,smsMode,sentSms);
        RequestApi requestApi = getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.updateController(requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * Sends user id and controller id, with no try, so setup exceptions reach the caller.
     */
    public void getProgramList(String mUserId,String mControllerId) {

        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.getProgramList(mUserId,mControllerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    public void getNodesList(String mUserId,String mControllerId){
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        // The second argument is the fixed string 0, so callers cannot vary it. The controller id
        // goes third.
        Call<ResponseBody> call = requestApi.getNodesList(mUserId,"0",mControllerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }
    public void getValveList(String mUserId, String mControllerId, String programId) {

        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        // The same fixed 0 sits in the second position. The program id is appended after the
        // controller id.
        Call<ResponseBody> call = requestApi.getValveList(mUserId,"0",mControllerId,programId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                onReadFail(t);
            }
        });
    }

    /**
     * Sends user, controller and program ids to RequestApi.getProgramsNodes, with no try block.
     */
    public void  getProgramNodes(String mUserId, String mControllerId,String progremId) {
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.getProgramsNodes(mUserId,mControllerId,progremId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * No try block here, so exceptions from PayLoad.getAddZones, getRetrofit or building the call
     * all reach the caller rather than the listener.
     */
    public void addZoneNodes(String mUserId,String mControllerId,String mProgramId,String zoneNumber,ArrayList<String> valveNodes,ArrayList<String> levelNodes,ArrayList<String> moistureNodes,String valveSms,String sensorSms){
        // The zone number, the three lists and the two SMS texts go in the body; the three ids go
        // to RequestApi separately.
        RequestBody requestBody = PayLoad.getAddZones(zoneNumber,valveNodes,levelNodes,moistureNodes,valveSms,sensorSms);
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.addZoneNodes(mUserId,mControllerId,mProgramId,requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * Takes the same arguments as addZoneNodes and builds the same body. Only the RequestApi
     * method differs, and it also has no try block.
     */
    public void updateZoneNodes(String mUserId,String mControllerId,String mProgramId,String zoneNumber,ArrayList<String> valveNodes,ArrayList<String> levelNodes,ArrayList<String> moistureNodes,String valveSms,String sensorSms){
        // Same body builder as addZoneNodes.
        RequestBody requestBody = PayLoad.getAddZones(zoneNumber,valveNodes,levelNodes,moistureNodes,valveSms,sensorSms);
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.updateZoneNodes(mUserId,mControllerId,mProgramId,requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * Takes no node lists, only the zone number and the two SMS texts, and it has no try block.
     */
    public void resetZoneNodes(String mUserId,String mControllerId,String mProgramId,String zoneNumber,String valveSms,String sensorSms){

        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        // No body is sent; the zone number and both SMS texts go to RequestApi as separate
        // arguments.
        Call<ResponseBody> call = requestApi.resetZoneNodes(mUserId,mControllerId,mProgramId,zoneNumber,valveSms,sensorSms);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * Mirrors addUnitDeviceTrace, but sends the tracker code to RequestApi.nodeTrace.
     */
    public void addNodeDeviceTrace(String trackerCode) {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.nodeTrace(trackerCode);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);

                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * All seven values go into the body, built before the try, and nothing else is passed to
     * RequestApi.addNode.
     */
    public void addNode(String userId,String productId,String dealerId,String nodeName,String countryCode,String simNumber,String groupId){

        RequestBody requestBody = PayLoad.getAddNodeRequestBody(userId, productId, dealerId, nodeName, countryCode, simNumber, groupId);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.addNode(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e)
        {
            onReadFail(e);
        }

    }
    /**
     * Sends the user id and node id to RequestApi.getNodeDetails with no body.
     */
    public void getNodeDetails(String mUserId,String mNodeId){

        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getNodeDetails(mUserId,mNodeId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }

    public void updateNode(String mUserId,String mNodeId,String mNodeName){
        // updateNode and updateMappedNode build the same body from the node name. They differ
        // only in the endpoint and the extra controllerId.
        RequestBody requestBody = PayLoad.updateNodeRequestBody(mNodeName);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.updateNodeUpdate(mUserId,mNodeId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }
    /**
     * Sends the user id and node id to RequestApi.deleteNodeDetails with no body. The reply text
     * reaches the listener as is.
     */
    public void deleteNode(String mUserId,String nodeId){
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.deleteNodeDetails(mUserId,nodeId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * Builds the same body as updateNode. The controller id sits between the user id and the node
     * id in the RequestApi call.
     */
    public void updateMappedNode(String mUserId,String controllerId,String mNodeId,String mNodeName){
        RequestBody requestBody = PayLoad.updateNodeRequestBody(mNodeName);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.updateMappedNodeUpdate(mUserId,controllerId,mNodeId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e) {
            onReadFail(e);
        }
    }
    /**
     * Sends four ids, including the zone number, to RequestApi.getZoneDetails. It has no try
     * block.
     */
    public void getZoneDetails(String mUserId,String mControllerId,String mProgramId,String zoneNumber){
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.getZoneDetails(mUserId,mControllerId,mProgramId,zoneNumber);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
            {
                onReadSuccess(response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }
    /**
     * Uses the two-argument getNodeList. getNodes further down calls a three-argument overload
     * with a subuser id in the middle.
     */
    public void getNodeList(String mUserId,String mControllerId) {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getNodeList(mUserId, mControllerId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * Unlike most methods that send a body, this one builds it inside the try, so a
     * NullPointerException from PayLoad.getViewStatus becomes the 502 reply. Only the message goes
     * into the body, and the three ids go separately.
     */
    public void viewStatus(String mUserId, String mSubUserId, String mControlllerId, String message){
        try{
            RequestBody requestBody = PayLoad.getViewStatus(message);
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.viewStatus(mUserId,mSubUserId,mControlllerId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }

    }

    /**
     * Identical to viewStatus apart from the RequestApi method, viewResendStatus, including the
     * same body from the message.
     */
    public void viewResendStatus(String mUserId, String mSubUserId, String mControlllerId, String message){
        try{
            RequestBody requestBody = PayLoad.getViewStatus(message);
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.viewResendStatus(mUserId,mSubUserId,mControlllerId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }

    }

    /**
     * Sends user, controller and node ids to RequestApi.getSingleNodeNodeList, inside the try.
     */
    public void getSingleNodeDetails(String mUserId,String mControllerId,String mNodeId) {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getSingleNodeNodeList(mUserId,mControllerId,mNodeId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    public void addMappedNode(String mUserId,String mControllerId,JSONArray jsonArray){
        // Uses the one-argument getMappedNodeRequestBody; the common-setting methods use the
        // two-argument form with the sent SMS text.
        RequestBody requestBody = PayLoad.getMappedNodeRequestBody(jsonArray);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.addMappedNodeList(mUserId, mControllerId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e)
        {
            onReadFail(e);
        }
    }


    /**
     * The sent SMS text goes to RequestApi.unMappedNodeDetails as a separate argument, with no
     * body.
     */
    public void unMappedNode(String mUserId,String mControllerId,String mNodeId,String mSentSms){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.unMappedNodeDetails(mUserId,mControllerId,mNodeId,mSentSms);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Sends the user id to RequestApi.getNode with no try block, so setup exceptions reach the
     * caller.
     */
    public void getNewNodes(String mUserId) {
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.getNode(mUserId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }
    /**
     * Sends three ids to RequestApi.getCommonSetting with no try block.
     */
    public void getCommonSetting(String userId,String subUserId,String controllerId)
    {
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.getCommonSetting(userId,subUserId,controllerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }
    /**
     * getRetrofit runs before the body is built here, the reverse of most other methods, and
     * neither step is in a try. The JSONArray and the sent SMS text go into the body, and the
     * three ids go separately.
     */
    public void putCommonSetting(String userId,String subUserId,String controllerId,JSONArray jsonArray,String sentSms){
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        RequestBody requestBody = PayLoad.getMappedNodeRequestBody(jsonArray,sentSms);
        Call<ResponseBody> call = requestApi.putCommonSetting(userId,subUserId,controllerId,requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * Takes the same arguments and builds the same body as putCommonSetting, but sends them
     * through RequestApi.resetCommonSetting.
     */
    public void resetCommonSetting(String userId,String subUserId,String controllerId,JSONArray jsonArray,String sentSms){
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        RequestBody requestBody = PayLoad.getMappedNodeRequestBody(jsonArray,sentSms);
        Call<ResponseBody> call = requestApi.resetCommonSetting(userId,subUserId,controllerId,requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }

    /**
     * menuId is an int and goes as the last argument to RequestApi.getSettingsMenu.
     */
    public void getMenuForSettings(String userId,String subUserId,String controllerId,int menuId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getSettingsMenu(userId, subUserId, controllerId, menuId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * referenceId and menuId are ints passed in that order after the three string ids.
     */
    public void getFinalSettings(String userId,String subUserId,String controllerId,int referenceId,int menuId) {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getFinalMenu(userId,subUserId,controllerId,referenceId,menuId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        } catch (NullPointerException e) {
            onReadFail(e);
        }
    }
    /**
     * Sends three ids to RequestApi.getNotificationSettings, inside the try.
     */
    public void getNotificationSettings(String userId,String subUserId,String controllerId)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getNotificationSettings(userId,subUserId,controllerId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        } catch (NullPointerException e) {
            onReadFail(e);
        }
    }
    /**
     * Hands straight over to AllSettingUpdate, so the NumberFormatException rule for a non-numeric
     * referenceId applies here too.
     */
    public void updateSetting(String userId,String subUserId,String controllerId,String referenceId,String menuSettingId, String sendData, String receivedData, String operationMode, String sentSms) {

            AllSettingUpdate(userId,subUserId,controllerId,referenceId,menuSettingId,sendData,receivedData,sentSms);
    }
    /**
     * referenceId travels as an int path argument. menuSettingId, sendData, receivedData and
     * sentSms form the body.
     */
    public void AllSettingUpdate(String userId,String subUserId,String controllerId,String referenceId,String menuSettingId,String sendData,String receivedData,String sentSms) {
        RequestBody requestBody = PayLoad.updateSetting(menuSettingId,sendData,receivedData,sentSms);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // Integer.valueOf throws NumberFormatException for a null or non-numeric referenceId.
            // That is not a NullPointerException, so it passes the catch and reaches the caller
            // with no reply.
            Call<ResponseBody> call = requestApi.addViewType4(userId,subUserId,controllerId,Integer.valueOf(referenceId),requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Uses the three-argument getNodeList overload, with subUserId between the user id and the
     * controller id.
     */
    public void getNodes(String userId,String subUserId,String controllId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getNodeList(userId,subUserId, controllId);
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                    onReadSuccess(response);

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Sends three ids to RequestApi.getZoneList, inside the try.
     */
    public void getZones(String userId,String subUserId,String controllId)
    {
        try
        {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getZoneList(userId,subUserId,controllId);
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response)
                {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    onReadFail(t);
                }
            });
        } catch(NullPointerException e)
        {
            onReadFail(e);
        }
    }

    /**
     * The whole menu list is turned into a body by PayLoad.menuHide before the try, so an
     * exception there reaches the caller. menuId goes to RequestApi.menuHide as an int argument.
     */
    public void menuHide(String userId,String subUserId,String controllId,int menuId,ArrayList<ControllerSettingsMenu> controllerSettingsMenu)
    {
        RequestBody requestBody = PayLoad.menuHide(controllerSettingsMenu);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.menuHide(userId,subUserId,controllId,menuId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Uses the same PayLoad.menuHide body as menuHide. Only the RequestApi method, menuUnHide,
     * differs.
     */
    public void menuUnHide(String userId,String subUserId,String controllId,int menuId,ArrayList<ControllerSettingsMenu> controllerSettingsMenu){
        RequestBody requestBody = PayLoad.menuHide(controllerSettingsMenu);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.menuUnHide(userId,subUserId,controllId,menuId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * The body comes from menuId alone through PayLoad.syncMenuHide. The call reuses
     * RequestApi.menuHide with the parsed referenceId in the int position where menuHide passes a
     * menu id. For example, referenceId "12" and menuId "3" send 12 as that argument and hand "3"
     * to PayLoad.syncMenuHide.
     */
    public void syncMenuHide(String userId,String subUserId,String controllerId,String referenceId,String menuId){
        RequestBody requestBody = PayLoad.syncMenuHide(menuId);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // Integer.valueOf throws NumberFormatException for a null or non-numeric referenceId.
            // That escapes the NullPointerException catch and reaches the caller.
            Call<ResponseBody> call = requestApi.menuHide(userId,subUserId,controllerId,Integer.valueOf(referenceId),requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Pairs with syncMenuHide in the same way that menuUnHide pairs with menuHide, building the
     * same body and sending it through RequestApi.menuUnHide.
     */
    public void syncMenuUnHide(String userId,String subUserId,String controllerId,String referenceId,String menuId)
    {
        RequestBody requestBody = PayLoad.syncMenuHide(menuId);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // Same rule as syncMenuHide: a referenceId that is not a number throws
            // NumberFormatException out of this method.
            Call<ResponseBody> call = requestApi.menuUnHide(userId,subUserId,controllerId,Integer.valueOf(referenceId),requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    public void getDNDStatus(String mUserId,String userDeviceId,String type,String subUserId,String command){
        RequestBody requestBody = PayLoad.getDndRequestBody(type,command);
        try{
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // userDeviceId is this method's second parameter, but it goes third to RequestApi,
            // after subUserId. type and command go into the body built before the try.
            Call<ResponseBody> call = requestApi.getDNDStatus(mUserId,subUserId,userDeviceId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }

    }

    /**
     * Sends user id, mobile number and user type to RequestApi.getMobileNumberTrace with no body.
     */
    public void traceMobileNumber(String userId,String mobileNumber,String userType) {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getMobileNumberTrace(userId,mobileNumber,userType);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }



    /**
     * Sends the user id and controller id with no try block, so setup exceptions reach the caller.
     */
    public void getProgramNameList(String userId,String controllerId)
    {

        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        Call<ResponseBody> call = requestApi.getProgramNameList(userId,controllerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                onReadFail(t);
            }
        });
    }

    /**
     * The body is built inside the try from the four device values, so a NullPointerException
     * there becomes the 502 reply. The user and subuser ids go separately.
     */
    public void addReplaceDevice(String userId,String subUserId,String userDeviceId,String productId,String replaceProductId,String replaceSimNo) {

        try {
            RequestBody requestBody = PayLoad.getReplaceRequestBody(userDeviceId,productId,replaceProductId,replaceSimNo);
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.replaceController(userId,subUserId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }



    /**
     * Sends four ids, ending with the program id, to RequestApi.getZoneSet, inside the try.
     */
    public void getZoneSets(String userId,String shareUserId,String controllerId,String programId) {

        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getZoneSet(userId,shareUserId,controllerId,programId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Dealer id, controller id, issue text and sent SMS form the body, built before the try. The
     * user and subuser ids go separately to RequestApi.createService.
     */
    public void createServiceRequest(String userId,String subUserId,String dealerId,String controllerId,String issueDetail,String sentSms){
        RequestBody requestBody = PayLoad.createServiceRequestBody(dealerId,controllerId,issueDetail,sentSms);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.createService(userId,subUserId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * Sends four values to RequestApi.deviceReplaceTraceDealer, with the trace code before the
     * device id and no body.
     */
    public void addReplaceDeviceTraceDealer(String mUserId,String mSubUserId,String mTraceCode,String mUserDeviceId)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.deviceReplaceTraceDealer(mUserId,mSubUserId,mTraceCode,mUserDeviceId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }
    public void updateServiceRequest(String mUserId,String serviceReqId,String status,String remark,String requesterUserId,String controllerId,String sentSms){
        // Only mUserId goes to RequestApi; the service request id and the rest form the body.
        RequestBody requestBody = PayLoad.updateServiceRequestBody(serviceReqId,status,remark,requesterUserId,controllerId,sentSms);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.updateService(mUserId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * Sends only the user id to RequestApi.getServiceRequestList, inside the try.
     */
    public void serviceRequestList(String mUserId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getServiceRequestList(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * All four values, including the device token and platform, go into the body built before the
     * try. RequestApi.logOut gets only that body.
     */
    public void logOutAccount(String userId, String deviceId, String deviceToken,String platform) {
        RequestBody requestBody = PayLoad.getLogOutRequestBody(userId,deviceId,deviceToken,platform);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.logOut(requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch (NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * Sends the single id to RequestApi.getDealerChatListApi, inside the try.
     */
    public void getDealerChatList(String id)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getDealerChatListApi(id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    public void getChatList(String mUserId,String mChatFlag,String mDealerID)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // Arguments go out as user id, dealer id, then chat flag. This differs from this
            // method's parameter order.
            Call<ResponseBody> call = requestApi.getChatListApi(mUserId,mDealerID,mChatFlag);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Sends the user id alone to RequestApi.getDealerListApi, inside the try.
     */
    public void getDealerList(String mUserId)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getDealerListApi(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }
    public void sendDealerChatList(String mUserId,String mChatId,String mMessage,String mSenderName,String mReceiverName)
    {
        // Built outside the try from the message, sender name and receiver name; user id and chat
        // id go to RequestApi separately.
        RequestBody requestBody = PayLoad.messageRequestBody(mMessage,mSenderName,mReceiverName);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.sendChatMessagApi(mUserId,mChatId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * Sends the user id and chat id to RequestApi.getChatMessageApi with no body.
     */
    public void getChatMessage(String mUserId,String mChatId)
    {
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getChatMessageApi(mUserId,mChatId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    public void getOperationStatus(String mUserId,String userDeviceId,String operation,String subUserId,String command){

        RequestBody requestBody = PayLoad.getOperationRequestBody(operation,command);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // As in getDNDStatus, userDeviceId goes third, after subUserId. Operation and command
            // form the body.
            Call<ResponseBody> call = requestApi.getOperationStatus(mUserId,subUserId,userDeviceId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }

    }

    /**
     * Sends the user id alone to RequestApi.getDealerCallListApi, inside the try.
     */
    public void getDealerCallList(String mUserId){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getDealerCallListApi(mUserId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    public void addFaultSmsRequest(String mUserId,String subUserId,String userDeviceId,String faultCode,String faultMessage,String faultStatus){

        // Built outside the try; the user id and subuser id are not part of the body.
        RequestBody requestBody = PayLoad.addFaultSmsBody(userDeviceId,faultCode,faultMessage,faultStatus);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.addFaultSms(mUserId,subUserId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

    /**
     * Sends three ids to RequestApi.getFaultMessageList, inside the try.
     */
    public void getFaultMessageList(String userId,String subUserId,String controllerId){

        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.getFaultMessageList(userId,subUserId,controllerId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }

    }
    public void getLiveUpdate(String userId, String controllerId) {
        RequestApi requestApi= getRetrofit().create(RequestApi.class);
        // Same fixed 0 as getNodesList in the second position. There is no try block, so setup
        // exceptions reach the caller.
        Call<ResponseBody> call = requestApi.getLiveUpdate(userId,"0",controllerId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                onReadSuccess(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                onReadFail(t);
            }
        });
    }
    public void getOnOffStatus(String userId, String userDeviceId, String status, String subUserId, String command)
    {
        // Built outside the try from status and command only.
        RequestBody requestBody = PayLoad.getOnOffRequestBody(status,command);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // Like getDNDStatus, userDeviceId is passed after subUserId, the reverse of this
            // method's parameter order.
            Call<ResponseBody> call = requestApi.getOnOffStatus(userId, subUserId, userDeviceId, requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }
    /**
     * Sends a caller-built body unchanged after the three ids to RequestApi.updateNotification.
     */
    public void updateNotificationSettings(String userId, String subUserId, String controllerId, RequestBody requestBody){
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            Call<ResponseBody> call = requestApi.updateNotification(userId, subUserId, controllerId,requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }
    public void updateProgramName(String userId, String programId, String programName,String controllerId)
    {
        RequestBody requestBody = PayLoad.updateProgramNameBody(programId,programName,controllerId);
        try {
            RequestApi requestApi = getRetrofit().create(RequestApi.class);
            // The second argument is the fixed string 0. The program id, program name and
            // controller id travel only in the body.
            Call<ResponseBody> call = requestApi.updateProgramName(userId,"0",requestBody);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    onReadSuccess(response);
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onReadFail(t);
                }
            });
        }catch(NullPointerException e){
            onReadFail(e);
        }
    }

}
