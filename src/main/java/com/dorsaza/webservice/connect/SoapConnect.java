/*
 * Sends SOAP-style web service calls as form-encoded HTTP POSTs and delivers the results
 * asynchronously. request builds the form body from the request object's declared fields, posts it
 * to url/method, enqueues it, and records the call under a caller-supplied key. cancel can then
 * abort every call for that key, or a single call. The OkHttp callback parses the body according
 * to the request's ResponseType and hands a BaseResponse to that type's event. Any failure instead
 * produces a response with OkFlag false and the exception message. The call registry is one plain
 * HashMap shared by all callers.
 */
package com.dorsaza.webservice.connect;

import com.dorsaza.webservice.SoapRequest;
import com.dorsaza.webservice.SoapResponse;
import com.dorsaza.webservice.entity.BaseResponse;
import com.dorsaza.webservice.entity.DataTableResponse;
import com.dorsaza.webservice.entity.ListDataTableResponse;
import com.dorsaza.webservice.entity.StringResponse;
import com.dorsaza.webservice.parse.ParseSoap;
import com.dorsaza.webservice.parse.ResponseType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParserException;

public class SoapConnect {
    public static final boolean IS_TEST = false;

    /**
     * Connect timeout in seconds; it is the only timeout set on the client, so read and write
     * timeouts keep OkHttp's defaults.
     */
    public static final long TIME_OUT = 20;

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder().connectTimeout(TIME_OUT, TimeUnit.SECONDS).build();

    /**
     * Maps each caller key to the calls started for it; keys are matched by the given object's
     * equals and hashCode.
     */
    private static final Map<Object, List<Call>> callList = new HashMap<>();


    /**
     * Returns the enqueued call, or null when building the body fails; in that case the error
     * response reaches the event synchronously on the calling thread before this returns.
     */
    public static Call request(final SoapRequest request, Object cls) {
        Call call = null;
        try {
            FormBody body = getBody(request);
            final Request httpRequest = new Request.Builder()
                    .url(request.getUrl() + "/" + request.getMethod())
                    .post(body).build();
            call = HTTP_CLIENT.newCall(httpRequest);
            call(call, request);
            addCall(cls, call);
        } catch (IllegalAccessException e) {
            execError(request, e);
        } catch (IOException e) {
            execError(request, e);
        }
        return call;
    }

    private static void addCall(Object cls, Call call) {
        List<Call> calls = callList.get(cls);
        if (calls == null) {
            calls = new ArrayList<>();
            callList.put(cls, calls);
        }
        calls.add(call);
    }

    private static void removeCall(Object cls, Call call) {
        List<Call> calls = callList.get(cls);
        if (calls != null) {
            calls.remove(call);
            if (calls.size() == 0) {
                callList.remove(cls);
            }
        }
    }

    /**
     * Cancels every call recorded under the key and forgets the key; an unknown key does nothing.
     */
    public static void cancel(Object cls) {
        List<Call> calls = callList.get(cls);
        if (calls != null) {
            for (Call call: calls) {
                call.cancel();
            }
            callList.remove(cls);

        }
    }

    /**
     * Cancels one call, then removes it from the first key's list that holds it, dropping that key
     * once its list is empty; a null call cancels nothing.
     */
    public static void cancel(Call call) {
        if (call != null) {
            call.cancel();
        }
        for (Iterator<Object> iterator = callList.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();
            List<Call> calls = callList.get(key);
            if (calls != null && calls.contains(call)) {
                calls.remove(call);
                if (calls.size() == 0) {
                    callList.remove(key);
                }
                // Leaving right after callList.remove keeps the key-set iterator from advancing
                // over a map changed outside it, which HashMap would report with
                // ConcurrentModificationException.
                break;
            }
        }
    }

    private static void  call(Call call, final SoapRequest soapRequest) {
        // OkHttp runs these callbacks on its worker threads, so the event receives responses off
        // the thread that called request.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                execError(soapRequest, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parse and reflection failures become error responses; an IOException while
                // reading the body is thrown out of onResponse rather than reported to the event.
                try {
                    execResponse(soapRequest, response);
                } catch (XmlPullParserException e) {
                    execError(soapRequest, e);
                } catch (IllegalAccessException e) {
                    execError(soapRequest, e);
                } catch (InstantiationException e) {
                    execError(soapRequest, e);
                }
            }
        });
    }

    /**
     * Builds an empty response of the kind the request expects, so the event gets the same shape
     * on failure as on success; the list case uses an anonymous subclass because
     * ListDataTableResponse is abstract.
     */
    private static void execError(SoapRequest request, Exception e) {
        BaseResponse baseResponse = null;
        ResponseType.Type type = request.getResponseType().getType();
        if (type == ResponseType.Type.String) {
            baseResponse = new StringResponse();
        } else if (type == ResponseType.Type.DataTable) {
            baseResponse = new DataTableResponse();
        } else if (type == ResponseType.Type.ListDataTable) {
            baseResponse = new ListDataTableResponse<SoapResponse>() {
            };
        }
        baseResponse.OkFlag = false;
        baseResponse.ErrMsg = e.getMessage();
        request.getResponseType().getEvent().setResponse(baseResponse);
    }

    /**
     * Chooses the parser by expected type: a plain string, one object of the class from getCls, or
     * a list of that class.
     */
    private static void execResponse(SoapRequest request, Response response) throws IOException, XmlPullParserException, IllegalAccessException, InstantiationException {
        ResponseType responseType = request.getResponseType();
        ResponseType.Type type = responseType.getType();
        BaseResponse baseResponse = null;
        if (type == ResponseType.Type.String) {
            baseResponse = ParseSoap.parseSoap(response.body().charStream());
        } else if (type == ResponseType.Type.DataTable) {
            baseResponse = ParseSoap.parseSoap(response.body().charStream(), responseType.getCls());
        } else if (type == ResponseType.Type.ListDataTable) {
            baseResponse = ParseSoap.parseSoapList(response.body().charStream(), responseType.getCls());
        }
        request.getResponseType().getEvent().setResponse(baseResponse);
    }

    /**
     * Each field declared directly on the request's class, excluding inherited ones, becomes a
     * form field named after it, and null values are skipped. The fields are not made accessible,
     * so they must be readable from here, or IllegalAccessException takes the error path. Values
     * are percent-encoded as GB2312 and added with addEncoded so OkHttp does not encode them
     * again, e.g. "a b" is sent as "a+b".
     */
    private static FormBody getBody(SoapRequest request) throws IllegalAccessException, UnsupportedEncodingException {
        FormBody.Builder builder = new FormBody.Builder();
        Field[] fields = request.getClass().getDeclaredFields();
        for (Field field : fields) {
            Object value = field.get(request);
            if (value != null) {
                builder.addEncoded(field.getName(), URLEncoder.encode(value.toString(), "gb2312"));
            }
        }
        FormBody body = builder.build();
        return body;
    }



}
