/*
 * Plain holder whose setters are filled while the feed is parsed and whose getters are read when a
 * row is shown or tapped. Every field stays null (id 0) until set, and no value is checked.
 */
package com.cydato.safatv.data;

/**
 * One channel of the feed, as AfghanFragment parses it and the adapters show it.
 */
public class FeedItem {
    /**
     * id has a setter but no getter, so nothing outside this class reads it back.
     */
    private int id;
    /**
     * Values are stored as parsed. A null status reaches the opened screen as a null name extra,
     * as the grid test shows.
     */
    private String name, status, profilePic, url, embed, action, toget, menuview, code, token;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmbed() {
        return embed;
    }

    public void setEmbed(String embed) {
        this.embed = embed;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getToget() {
        return toget;
    }

    public void setToget(String toget) {
        this.toget = toget;
    }

    public String getMenuview() {
        return menuview;
    }

    public void setMenuview(String menuview) {
        this.menuview = menuview;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
