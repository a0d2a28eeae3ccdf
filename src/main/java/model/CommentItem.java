/*
 * Holds one comment's text, date, username, profile_pic and vid_id as plain strings. Each field
 * maps to the JSON key named in its @SerializedName.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentItem{

    @Expose
    @SerializedName("comment")
    private String comment;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("profile_pic")
    private String profile_pic;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("vid_id")
    private String vid_id;

    /**
     * Sets only username, date and comment, with username first and comment last. profile_pic and
     * vid_id stay null until a setter fills them. The date is stored as given, with no parsing.
     */
    public CommentItem(String username, String date, String comment) {
        this.comment = comment;
        this.date = date;
        this.username = username;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getUsername() {
        return username;
    }

    public String getVid_id() {
        return vid_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVid_id(String vid_id) {
        this.vid_id = vid_id;
    }
}
