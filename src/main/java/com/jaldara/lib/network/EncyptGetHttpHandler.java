/*
 * Turns the response to a GET request into parsed data for the request's listener. The HTTP status
 * picks an error code, and a 2xx body is read, optionally decoded, parsed by a parser chosen from
 * its content type, and stored in the request's out-extends under result, xml, count, datas, code
 * and daygamecount. The int returned is DataListener.RESULT_SUCCESS or an HttpError code, and the
 * request is aborted on every exit path.
 */
package com.jaldara.lib.network;

import android.text.TextUtils;

import com.jaldara.lib.datainterface.domain.ResponseResult;
import com.jaldara.lib.datainterface.parser.DataParser;
import com.jaldara.lib.datainterface.parser.xml.exception.ConvertException;
import com.jaldara.lib.datainterface.utils.NetworkUtils;
import com.jaldara.lib.log.MzwLogger;
import com.jaldara.lib.utils.DataListener;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class EncyptGetHttpHandler extends GetHttpHandler {

    @Override
    protected int process(HttpUriRequest uriRequest, HttpResponse response, ExecuteRequest request, HttpAsyncTask httpAsyncTask) {
        try {
            // The target class comes from the request's in-extends and is handed to the parser as
            // is; if that value is not a Class, the cast throws before any status is checked.
            Class<?> clazz = (Class<?>) request
                    .getInExtends("class");

            HttpEntity entity = response.getEntity();
            int httpcode = response.getStatusLine().getStatusCode();
            MzwLogger.i("http", "get httpCode"+httpcode);
            MzwLogger.i("mzw_network", "url:"+request.getUrl());
            // Status ranges are checked in the order 3xx, 4xx, 5xx, 2xx; a code outside all four,
            // such as 101 or 600, falls through to HttpError.Unkonw.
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
                try {
                    String charset = (String) request.getInExtends("charset");
                    if (charset == null) {
                        charset = "UTF-8";
                    }
                    String resp = EntityUtils.toString(entity, charset);
                    String xml = resp;
                    Boolean decodeReponse = (Boolean) request.getInExtends("decoderesponse");
                    // Decoding is on by default: only an explicit false in decoderesponse keeps
                    // the body as received. Both forms are stored, the raw text under result and
                    // the decoded text under xml.
                    if (decodeReponse == null || decodeReponse) {
                        xml = NetworkUtils.decodeResponse(resp);
                    }
                    MzwLogger.i("http", xml);
                    request.putOutExtends("result", resp);
                    request.putOutExtends("xml", xml);
                    String countTag = (String) request.getInExtends("countTag");
                    String codeTag = (String) request.getInExtends("codeTag");
                    // A header such as "text/html; charset=utf-8" is cut to "text/html" and
                    // lower-cased, so the parser lookup sees the bare media type; an absent header
                    // leaves mimeType null.
                    String mimeType = entity.getContentType() == null ? null : entity.getContentType().getValue();
                    if(!TextUtils.isEmpty(mimeType) && mimeType.contains(";")){
                        mimeType = mimeType.split(";")[0];
                    }
                    if(!TextUtils.isEmpty(mimeType)){
                        mimeType = mimeType.toLowerCase();
                    }
                    // An HTML-labelled body whose decoded text does not begin with '<', for
                    // example one starting with '{', is parsed as JSON instead.
                    if("text/html".equals(mimeType) && !xml.startsWith("<")) {
                        mimeType = "application/json";
                    }
                    DataParser dataParser = DataParser.DataParserFactory.getParser(mimeType);
                    ResponseResult result = dataParser.parse(xml, clazz, countTag, codeTag);
                    request.putOutExtends("count", result.getTotal());
                    request.putOutExtends("datas", result.getRows());
                    request.putOutExtends("code", result.getCode());
                    request.putOutExtends("daygamecount", result.getDaygamecount());
                    return DataListener.RESULT_SUCCESS;
                } catch (ParseException e) {
                    return HttpError.RESPONSE_DECODE_ERROR;
                } catch (IOException e) {
                    return HttpError.RESPONSE_DECODE_ERROR;
                }catch (ConvertException e) {
                    return HttpError.XML_DECODE_ERROR;
                }  catch(Throwable e){
                    e.printStackTrace();
                    return HttpError.RESPONSE_UNKONW;
                }
            }
            return HttpError.Unkonw;
        } finally {
            // Aborting in finally releases the connection whatever the outcome, including the
            // early status returns; on success the body has already been read into strings by
            // then.
            uriRequest.abort();
        }
    }

}
