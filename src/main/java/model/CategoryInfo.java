/*
 * Holds a category name and its show_img string. @SerializedName ties each field to its JSON key,
 * and @Expose keeps the field when Gson skips unannotated ones.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryInfo {

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("show_img")
    private String show_img;

    public String getCategory() {
        return category;
    }

    public String getShow_img() {
        return show_img;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setShow_img(String show_img) {
        this.show_img = show_img;
    }
}
