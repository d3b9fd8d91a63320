package com.jaldara.lib.network;

import java.util.Map;

/**
 * What a POST sends: its url, the text fields and, for an upload, the file parts by field name.
 */
public class PostRequest {

    private String url;
    private Map<String, String> postParameter;
    private Map<String, PostContent> binaryParameter;

    /**
     * The maps are kept as given, not copied, so later changes to them show in the request.
     */
    public PostRequest(String url, Map<String, String> postParameter, Map<String, PostContent> binaryParameter) {
        this.url = url;
        this.postParameter = postParameter;
        this.binaryParameter = binaryParameter;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getPostParameter() {
        return postParameter;
    }

    public Map<String, PostContent> getBinaryParameter() {
        return binaryParameter;
    }

    /**
     * One file part: its content type and file name (either may be null) and the file on disk.
     */
    public static class PostContent {

        private String contentType;
        private String filename;
        private String filePath;

        /**
         * filename is the name sent with the part, kept separate from filePath.
         */
        public PostContent(String contentType, String filename, String filePath) {
            this.contentType = contentType;
            this.filename = filename;
            this.filePath = filePath;
        }

        public String getContentType() {
            return contentType;
        }

        public String getFilename() {
            return filename;
        }

        public String getFilePath() {
            return filePath;
        }
    }
}
