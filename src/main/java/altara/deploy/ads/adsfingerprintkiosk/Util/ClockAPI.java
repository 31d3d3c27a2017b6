package altara.deploy.ads.adsfingerprintkiosk.Util;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * REST API of the clock device (fingerprint sensor, card reader, keypad, LEDs), served on
 * https://localhost by the device itself.
 */
public interface ClockAPI {

    // capture the finger on the sensor: {"packets":[<base64 template>], "Quality":...}
    @POST("/api/fingerprint/capture/{id}")
    Call<ResponseBody> CaptureTemplate(@Path("id") String id);

    // match the finger on the sensor against the given templates: 200 {"badge","score"}, 500 no match
    @FormUrlEncoded
    @POST("/api/fingerprint/verify")
    Call<ResponseBody> VerifyAgainstTemplateList(@Field("count") String count, @Field("templates") String templates);

    // find the enrolled template of the finger on the sensor: 200 {"badge","score"}, 404 not found
    @POST("/api/fingerprint/identify")
    Call<ResponseBody> Identify();

    /**
     * Reply {"mode": ...}, read by ATSManager.getCurrentMode.
     */
    @GET("/api/fingerprint/mode")
    Call<ResponseBody> getSensorMode();

    /**
     * A 200 reply means the mode was set; ATSManager records it only then.
     */
    @FormUrlEncoded
    @POST("/api/fingerprint/mode")
    Call<ResponseBody> setSensorMode(@Field("mode") String mode);

    // templates enrolled on the sensor: {"badges":[...]}
    @GET("/api/templates")
    Call<ResponseBody> getTemplateList();

    /**
     * Reply {"template": ...}, which SavePulledTemplate stores as Templates/<id>.finger.
     */
    @GET("/api/templates/{id}")
    Call<ResponseBody> pullTemplate(@Path("id") String id);

    /**
     * A 200 reply counts as enrolled on the sensor under the id.
     */
    @FormUrlEncoded
    @POST("/api/templates/{id}")
    Call<ResponseBody> pushTemplate(@Path("id") String id, @Field("template") String template);

    /**
     * A 200 reply counts as deleted.
     */
    @DELETE("/api/templates/{id}")
    Call<ResponseBody> deleteTemplate(@Path("id") String id);

    // body: ADSInteraction.createJsonPostData(...)
    @POST("/api/led")
    Call<ResponseBody> setLED(@Body RequestBody body);

    // card reader: 200 {"source","readValue"} when a card was read, 204 when none
    @GET("/api/reader/oneshot")
    Call<ResponseBody> getProxOneshot();

    // keypad: 200 {"key"} when a key was pressed, 204 when none
    @GET("/api/keypad/oneshot")
    Call<ResponseBody> getKeypadOneshot();
}
