/*
 * Plain mutable holder of five boolean flags and one notice string, each read and written through
 * its own getter and setter. Unlike the other model classes it has no Gson annotations, so a Gson
 * instance that requires @Expose would skip all its fields.
 */
package model;

public class PlaybackConfig {

    /**
     * Every flag starts false and notice starts null until a setter runs.
     */
    private boolean castOk;

    private String notice;

    private boolean showAd;

    private boolean showAdBreak;

    private boolean showFeed;

    private boolean disableDl;

    public boolean getCastOk() {
        return castOk;
    }

    public String getNotice() {
        return notice;
    }

    public boolean getShowAd() {
        return showAd;
    }

    public boolean getShowAdBreak() {
        return showAdBreak;
    }
    public boolean getShowFeed() {
        return showFeed;
    }

    /**
     * The getter is spelled getdisableDl, with a lower-case d, while its setter is setDisableDl.
     */
    public boolean getdisableDl() {
        return disableDl;
    }

    public void setCastOk(boolean castOk) {
        this.castOk = castOk;
    }

    public void setDisableDl(boolean disableDl) {
        this.disableDl = disableDl;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public void setShowAdBreak(boolean showAdBreak) {
        this.showAdBreak = showAdBreak;
    }

    public void setShowFeed(boolean showFeed) {
        this.showFeed = showFeed;
    }
}
