package com.sollaza.ythelpers.Model;

/**
 * A campaign from the server. Paper stores it under "model", so it keeps the implicit no-argument
 * constructor.
 */
public class CampaignModel {

    private int id;
    private String channelId;
    private String title;
    private String url;
    private String image;
    private int count;
    private int time;
    private int type;

    public int getId() {
        return id;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The video's short link, which LaunchYoutubeServiceActivity opens.
     */
    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
