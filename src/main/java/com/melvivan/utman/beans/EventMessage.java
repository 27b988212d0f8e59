package com.melvivan.utman.beans;

/**
 * An event posted on the EventBus: an action name and a status, and for firmware downloads the
 * paths of the two images.
 */
public class EventMessage {

    private final String action;
    private int status;
    private String imgAPath;
    private String imgBPath;

    public EventMessage(String action, int status) {
        this.action = action;
        this.status = status;
    }

    public String getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getImgAPath() {
        return imgAPath;
    }

    public void setImgAPath(String imgAPath) {
        this.imgAPath = imgAPath;
    }

    public String getImgBPath() {
        return imgBPath;
    }

    public void setImgBPath(String imgBPath) {
        this.imgBPath = imgBPath;
    }

    @Override
    public String toString() {
        return "EventMessage{action=" + action + ", status=" + status + "}";
    }
}
