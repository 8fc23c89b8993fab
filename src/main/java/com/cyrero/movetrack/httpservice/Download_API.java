/*
 * Retrofit interface with one GET that fetches a file by id, given as the path segment, and sends
 * an audio/amr Content-Type header.
 */
package com.cyrero.movetrack.httpservice;

import com.cyrero.movetrack.httpservice.responseBody.DownloadFileResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public interface Download_API {

    @GET("/{fileId}")
    @Headers("Content-Type: audio/amr")
    void downloadFile(@retrofit.http.Path("fileId") String fileId, Callback<DownloadFileResponse> callback);
}
