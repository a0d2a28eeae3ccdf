/*
 * Declares the Retrofit HTTP endpoints for videos, categories, comments, messages, search, stats
 * and contact. Each method returns an unexecuted Call that the caller must execute or enqueue.
 * Every method sends the same fixed x-sig header and takes a bit query or form parameter, so
 * callers supply bit on each request.
 */
package api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

import java.util.List;

import model.CategoryInfo;
import model.CommentItem;
import model.MessageItem;
import model.VideoItem;

import retrofit2.Call;

public interface ApiService {

	/**
	 * Relative paths are resolved against the Retrofit base URL. Query values are URL-encoded and
	 * appended, and a null value leaves that parameter out.
	 */
	@GET(value = "episodes/video.php")
	@Headers(value = "x-sig: 44")
	Call<VideoItem> getVideo(@Query("id") String id, @Query("bit") String bit);

	@GET(value = "getmessages.php")
	@Headers(value = "x-sig: 44")
	Call<List<MessageItem>> getMessages(@Query("token") String token, @Query("bit") String bit);

	/**
	 * The five fields go in an application/x-www-form-urlencoded POST body rather than in the
	 * query string.
	 */
	@FormUrlEncoded
	@Headers(value = "x-sig: 44")
	@POST(value = "addcomment.php")
	Call<String> postComment(@Field("token") String token,
			@Field("comment") String comment,
			@Field("vid_id") String vid_id,
			@Field("ppu") String ppu,
			@Field("bit") String bit);

	@GET(value = "getcat.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> getCategory(@Query("cat") String category, @Query("bit") String bit);

	@Streaming
	@GET
	@Headers(value = "x-sig: 44")
	Call<ResponseBody> fetchByPath(@Url String url, @Query("bit") String bit);

	/**
	 * Same endpoint as getCategory with an off paging parameter. searchPage below pages with the
	 * key offset instead.
	 */
	@GET(value = "getcat.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> getCategoryPage(@Query("cat") String cat, @Query("off") int off, @Query("bit") String bit);

	@GET(value = "getcomments.php")
	@Headers(value = "x-sig: 44")
	Call<List<CommentItem>> getComments(@Query("vid_id") String vidId, @Query("bit") String bit);

	/**
	 * getNewPage, getNew and getRelated share getnew.php and differ only in the query parameters
	 * they add.
	 */
	@GET(value = "getnew.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> getNewPage(@Query("off") int offset, @Query("bit") String bit);

	@GET(value = "getnew.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> getNew(@Query("bit") String bit);

	@GET(value = "search.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> search(@Query("query") String search, @Query("bit") String bit);

	@GET(value = "episodes/np.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> getNowPlaying(@Query("bit") String bit);

	@GET(value = "getnew.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> getRelated(@Query("related") String related, @Query("bit") String bit);

	/**
	 * The body is returned raw for the caller to read, not mapped to a model type.
	 */
	@GET(value = "episodes/stat.php")
	@Headers(value = "x-sig: 44")
	Call<ResponseBody> getStats(@Query("id") String id, @Query("bit") String bit);

	@GET(value = "seen.php")
	@Headers(value = "x-sig: 44")
	Call<ResponseBody> markSeen(@Query("token") String token, @Query("id") int id, @Query("bit") String bit);

	@GET(value = "search.php")
	@Headers(value = "x-sig: 44")
	Call<List<VideoItem>> searchPage(@Query("query") String query, @Query("offset") int global_offset, @Query("bit") String bit);

	@FormUrlEncoded
	@Headers(value = "x-sig: 44")
	@POST(value = "contactus.php")
	Call<String> contactUs(@Field("token") String token, @Field("message") String ppu, @Field("bit") String bit);

	/**
	 * Same path as getCategory but without cat, and the response is read as CategoryInfo rather
	 * than VideoItem.
	 */
	@GET(value = "getcat.php")
	@Headers(value = "x-sig: 44")
	Call<List<CategoryInfo>> getCategoryList(@Query("bit") String bit);

}
