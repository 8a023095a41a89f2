/*
 * Single GET for a document list; Gson maps a bare JSON array of path and name entries, with no
 * Response envelope.
 */
package com.jalleno.promoincloud.domain.repository.api.retrofit;

import com.jalleno.promoincloud.domain.repository.api.model.DocumentResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RetrofitDocumentsService {
    @GET("/wp-content/uploads/commerciali/list")
    Call<List<DocumentResponse>> getDocumentsList();
}
