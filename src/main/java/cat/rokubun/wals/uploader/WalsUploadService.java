/*
 * Declares the Retrofit call that posts a file's content to files, relative to the base URL, with
 * the file's name as a query.
 */
package cat.rokubun.wals.uploader;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WalsUploadService {

    @POST("files")
    Call<ResponseBody> uploadFile(@Query("name") String name, @Body RequestBody content);
}
