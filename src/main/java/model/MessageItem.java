package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One contact-us message and its reply; userid is empty for messages kept only on this device.
 */
public class MessageItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("response")
    private String response;

    @Expose
    @SerializedName("userid")
    private String userid;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }

    public String getUserid() {
        return userid;
    }
}
