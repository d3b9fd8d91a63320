/*
 * Reads the response to a POST built by PostHttpHandler and fills the request's out-extends the
 * same way as the GET handler. The status range picks an HttpError code, and a 2xx body is read
 * with inputStreamToStr, optionally decoded, parsed by a parser chosen from the content type, and
 * stored as result, xml, count, datas and code. inputStreamToStr is a public static helper that
 * reads a whole stream in a given charset and closes it in finally.
 */
package com.jaldara.lib.network;

import android.text.TextUtils;
import android.util.Log;

import com.jaldara.lib.datainterface.domain.ResponseResult;
import com.jaldara.lib.datainterface.parser.DataParser;
import com.jaldara.lib.datainterface.parser.xml.exception.ConvertException;
import com.jaldara.lib.datainterface.utils.NetworkUtils;
import com.jaldara.lib.log.MzwLogger;
import com.jaldara.lib.utils.DataListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.CharArrayBuffer;

public class PostHttpResponseHandler extends PostHttpHandler {

    @Override
    protected int process(HttpUriRequest uriRequest, HttpResponse response, ExecuteRequest request, HttpAsyncTask task) throws Throwable {
        try {
            // The class to parse into is cast from the in-extends before any status check, so a
            // wrong type there throws out of process.
            Class<?> clazz = (Class<?>) request.getInExtends("class");
            HttpEntity entity = response.getEntity();
            int httpcode = response.getStatusLine().getStatusCode();
            Log.i("http_post", "post httpCode" + httpcode + ",url:" + request.getUrl());
            // Ranges are tested in the order 3xx, 4xx, 5xx, 2xx; any other code, such as 101, ends
            // as HttpError.Unkonw.
            if (httpcode >= 300 && httpcode < 400) {
                return HttpError.API_REDIRECT;
            }

            if (httpcode >= 400 && httpcode < 500) {
                return HttpError.API_NOT_USE;
            }

            if (httpcode >= 500 && httpcode < 600) {
                return HttpError.API_SERVER_ERROR;
            }

            if (httpcode >= 200 && httpcode < 300) {
                // Declared outside the try so the ConvertException handler can log the body; it is
                // still null if reading failed before the assignment.
                String xml = null;
                try {
                    // A missing charset stays null here and is set to UTF-8 inside
                    // inputStreamToStr; an unknown charset name raises an IOException subclass and
                    // ends as RESPONSE_DECODE_ERROR.
                    String charset = (String) request.getInExtends("charset");
                    InputStream in = entity.getContent();
                    String resp = inputStreamToStr(in, charset);
                    xml = resp;
                    Boolean decodeReponse = (Boolean) request.getInExtends("decoderesponse");
                    // Decoding happens unless decoderesponse is explicitly false; raw and decoded
                    // texts are kept under result and xml.
                    if (decodeReponse == null || decodeReponse) {
                        xml = NetworkUtils.decodeResponse(resp);
                    }
                    Log.i("http", xml);
                    request.putOutExtends("result", resp);
                    request.putOutExtends("xml", xml);
                    // The media type is cut at ';' and lower-cased, and HTML whose decoded text
                    // does not start with '<' is treated as JSON when picking the parser.
                    String mimeType = entity.getContentType() == null ? null : entity.getContentType().getValue();
                    if (!TextUtils.isEmpty(mimeType) && mimeType.contains(";")) {
                        mimeType = mimeType.split(";")[0];
                    }
                    if (!TextUtils.isEmpty(mimeType)) {
                        mimeType = mimeType.toLowerCase();
                    }
                    if ("text/html".equals(mimeType) && !xml.startsWith("<")) {
                        mimeType = "application/json";
                    }
                    DataParser dataParser = DataParser.DataParserFactory.getParser(mimeType);
                    String countTag = (String) request.getInExtends("countTag");
                    String codeTag = (String) request.getInExtends("codeTag");
                    // Unlike the GET handler, daygamecount is not copied out here.
                    ResponseResult result = dataParser.parse(xml, clazz, countTag, codeTag);
                    request.putOutExtends("count", result.getTotal());
                    request.putOutExtends("datas", result.getRows());
                    request.putOutExtends("code", result.getCode());
                    return DataListener.RESULT_SUCCESS;
                } catch (ParseException e) {
                    return HttpError.RESPONSE_DECODE_ERROR;
                } catch (IOException e) {
                    return HttpError.RESPONSE_DECODE_ERROR;
                }catch (ConvertException e) {
                    MzwLogger.d("http", "http error:" + xml);
                    return HttpError.XML_DECODE_ERROR;
                } catch(Throwable e){
                    e.printStackTrace();
                    return HttpError.RESPONSE_UNKONW;
                }
            }
            return HttpError.Unkonw;
        } finally {
            // The abort in finally runs on every path, including the early status returns.
            uriRequest.abort();
        }
    }


    /**
     * Reads the stream to its end and returns it as one string; the stream is closed in finally
     * even when decoding fails.
     */
    public static String inputStreamToStr(InputStream is, String charset) throws IOException {

        if (charset == null) {
            charset = "UTF-8";
        }
        try {
            Reader reader = new InputStreamReader(is, charset);
            // The buffer starts at 4098 chars and grows as chunks of up to 1024 chars are
            // appended, so a longer body is still read whole.
            int bufferSize = 4098;
            CharArrayBuffer buffer = new CharArrayBuffer(bufferSize);
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            return buffer.toString();
        } finally {
            is.close();
        }
    }
}
