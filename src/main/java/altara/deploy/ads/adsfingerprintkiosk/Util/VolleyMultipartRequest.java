/*
 * Builds a multipart/form-data body for Volley. Text fields from getParams come first, then file
 * parts from getByteData, each opened by a boundary line, and a closing boundary ends the body.
 * Subclasses supply the parts by overriding those two methods. The raw NetworkResponse goes to the
 * listener unparsed, with cache headers taken from it.
 */
package altara.deploy.ads.adsfingerprintkiosk.Util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: getParams() as form fields and getByteData()
 * as file parts. The reply is handed on whole.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed when the request is built and used both in the content type and in the body, so the
     * two always agree.
     */
    private final String boundary = "adsboundary" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // A write failure is only logged, and whatever bytes were written before it are sent
            // as the body.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n").getBytes("UTF-8"));
                    // File bytes are written raw between the part's headers and the CRLF that ends
                    // the part.
                    bos.write(part.content);
                    bos.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter is the boundary followed by "--"; it is written even when
            // there are no parts.
            bos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            ADSInteraction.ADSLog("Multipart Body", e.getMessage());
        }
        return bos.toByteArray();
    }

    // the file parts; none unless a request overrides it
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: fileName goes into the filename attribute and type into the part's
     * Content-Type header.
     */
    public class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
