/*
 * Holds one video entry: id, category, episode, title, source, url, thumbnail strings, a time
 * string, a login number, and comment and view counts. Each field maps to the JSON key in its
 * @SerializedName, so a getter name like getCommentsCount can differ from its key comments_count.
 * No logic runs here, and every accessor just reads or writes its field.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoItem {

    @Expose
    @SerializedName("category")
    private String category;

    /**
     * Because the field is an int, a missing JSON key leaves it 0, and a non-numeric string value
     * makes Gson parsing fail.
     */
    @Expose
    @SerializedName("comments_count")
    private int comments_count;

    @Expose
    @SerializedName("episode")
    private String episode;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("localthumb")
    private String localthumb;

    /**
     * Stored as an int rather than a boolean, so the JSON value must be numeric. It reads as 0
     * when absent.
     */
    @Expose
    @SerializedName("login")
    private int login;

    @Expose
    @SerializedName("show_img")
    private String show_img;

    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("thumburl")
    private String thumburl;

    /**
     * Kept as the raw JSON string, with no parsing or format check.
     */
    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Like comments_count, this int defaults to 0 when the key is absent.
     */
    @Expose
    @SerializedName("views")
    private int views;

    public String getCategory() {
        return category;
    }

    public int getCommentsCount() {
        return comments_count;
    }

    public String getEpisode() {
        return episode;
    }

    public String getId() {
        return id;
    }

    public String getLocalthumb() {
        return localthumb;
    }

    public int getLogin() {
        return login;
    }

    public String getShow_img() {
        return show_img;
    }

    public String getSource() {
        return source;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getViews() {
        return views;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * There is no range check, so negative counts are stored as given.
     */
    public void setCommentsCount(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalthumb(String localthumb) {
        this.localthumb = localthumb;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public void setShow_img(String show_img) {
        this.show_img = show_img;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
