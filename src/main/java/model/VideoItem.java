package model;

import json.ExposedField;
import json.FieldAlias;

/**
 * Each field is exposed under an alias matching its name. String fields stay null and int fields
 * stay 0 until set, so a missing value and a real zero look the same.
 */
public class VideoItem {

    @ExposedField
    @FieldAlias("category")
    private String category;

    /**
     * The accessors are named getCommentsCount and setCommentsCount, while the field and its alias
     * keep the snake_case comments_count.
     */
    @ExposedField
    @FieldAlias("comments_count")
    private int comments_count;

    @ExposedField
    @FieldAlias("episode")
    private String episode;

    @ExposedField
    @FieldAlias("id")
    private String id;

    @ExposedField
    @FieldAlias("localthumb")
    private String localthumb;

    /**
     * An int, not a boolean; it is 0 until set.
     */
    @ExposedField
    @FieldAlias("login")
    private int login;

    @ExposedField
    @FieldAlias("show_img")
    private String show_img;

    @ExposedField
    @FieldAlias("source")
    private String source;

    @ExposedField
    @FieldAlias("thumburl")
    private String thumburl;

    /**
     * Held as raw text; nothing here parses or checks its format.
     */
    @ExposedField
    @FieldAlias("time")
    private String time;

    @ExposedField
    @FieldAlias("title")
    private String title;

    @ExposedField
    @FieldAlias("url")
    private String url;

    /**
     * An int, so counts above 2,147,483,647 cannot be held.
     */
    @ExposedField
    @FieldAlias("views")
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
