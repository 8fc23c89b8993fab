/*
 * Reply to an upload, giving the stored file's id and URL.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class UploadFileResponse extends BaseResponse {
    public String file_id;
    public String file_url;
}
