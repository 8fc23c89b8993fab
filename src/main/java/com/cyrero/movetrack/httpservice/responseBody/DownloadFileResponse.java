/*
 * Reply that carries the raw bytes of a downloaded file beside the inherited error fields.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class DownloadFileResponse extends BaseResponse {
    private byte[] content;

    public byte[] getContent() {
        return content;
    }

    /**
     * Stores the array reference as given, so the caller's later writes to that array show through
     * getContent.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }
}
