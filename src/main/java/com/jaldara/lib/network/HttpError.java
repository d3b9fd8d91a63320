/*
 * Error codes, each paired with the string resource for its message. Codes 1001 to 1004 are what
 * HttpAsyncTask returns when the connection fails, and 2001 to 2006 describe a bad server answer.
 * Looking a code up in the map for its range gives the message id; a code in neither map gives
 * null.
 */
package com.jaldara.lib.network;

import com.jaldara.lib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes of the HTTP layer and the message string of each. httpErrorDict holds the failures
 * on the way to the server, httpServerErrorDict the bad answers of the server.
 */
public class HttpError {

    public static final int UNKNOWN_HOST = 1001;
    public static final int CONNECT_TIMEOUT = 1002;
    public static final int SOCKET_TIMEOUT = 1003;
    /**
     * The catch-all for any other failure, also returned when the handler builds no request.
     */
    public static final int Unkonw = 1004;

    public static final int API_REDIRECT = 2001;
    public static final int API_NOT_USE = 2002;
    public static final int API_SERVER_ERROR = 2003;
    public static final int RESPONSE_DECODE_ERROR = 2004;
    public static final int XML_DECODE_ERROR = 2005;
    public static final int RESPONSE_UNKONW = 2006;

    /**
     * Keys are the 1001 to 1004 codes and values are resource ids, filled once in the static
     * block.
     */
    public static final Map<Integer, Integer> httpErrorDict = new HashMap<Integer, Integer>();

    /**
     * Keys are the 2001 to 2006 codes, filled in the same static block.
     */
    public static final Map<Integer, Integer> httpServerErrorDict = new HashMap<Integer, Integer>();

    static {
        httpErrorDict.put(UNKNOWN_HOST, R.string.mzw_http_unkonwhost);
        httpErrorDict.put(CONNECT_TIMEOUT, R.string.mzw_http_connecttimeoutexception);
        httpErrorDict.put(SOCKET_TIMEOUT, R.string.mzw_http_sockettimeoutexception);
        httpErrorDict.put(Unkonw, R.string.mzw_http_unkonw);

        httpServerErrorDict.put(API_REDIRECT, R.string.mzw_http_api_redirect);
        httpServerErrorDict.put(API_NOT_USE, R.string.mzw_http_api_error);
        httpServerErrorDict.put(API_SERVER_ERROR, R.string.mzw_http_server_error);
        httpServerErrorDict.put(RESPONSE_DECODE_ERROR, R.string.mzw_http_response_decode_error);
        httpServerErrorDict.put(XML_DECODE_ERROR, R.string.mzw_http_xml_decode_error);
        httpServerErrorDict.put(RESPONSE_UNKONW, R.string.mzw_http_response_unkonw_error);
    }
}
