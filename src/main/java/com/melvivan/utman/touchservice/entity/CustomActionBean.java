/*
 * Holds a recorded list of point actions, a timestamp and a playback speed, and builds them from
 * JSON with Gson, either from a file path or from a string. toString writes the object back to
 * JSON, so its output can be fed to creatWithJson. cloneSelf copies a bean's actions and speed.
 * clearSelf empties the actions and returns the speed to its 1.0 default.
 */
package com.melvivan.utman.touchservice.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class CustomActionBean implements Serializable {
    private static final String TAG = "CustomActionBean";
    /**
     * Has no accessors, but Gson still reads and writes it together with the other fields.
     */
    private long time;
    private ArrayList<PointActionBean> actions = new ArrayList<PointActionBean>();
    private float playSpeed = 1.0f; //播放速度


    public static CustomActionBean creat(String filePath) {
        // A null or empty path returns null, so callers must check the result.
        if (TextUtils.isEmpty(filePath)) {
            Logger.logMessage("customActionBean file null");
            return null;
        }
        String unixPath = filePath.replace("\\", "/");
        String params = FileUtils.readFileToString(new File(unixPath));
        Logger.log(TAG, "creat:json content:" + params);
        CustomActionBean customActionBean = new Gson().fromJson(params, CustomActionBean.class);
        return customActionBean;
    }

    public static CustomActionBean creatWithJson(String json) {
        CustomActionBean customActionBean = new Gson().fromJson(json, CustomActionBean.class);
        return customActionBean;
    }

    public ArrayList<PointActionBean> getActions() {
        return actions;
    }

    public void setActions(ArrayList<PointActionBean> actions) {
        this.actions = actions;
    }


    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }


    @Override
    public String toString() {
        return new Gson().toJson(this);
    }


    public CustomActionBean cloneSelf() {
        CustomActionBean cloneAction = new CustomActionBean();
        // The clone gets a new list holding the same PointActionBean objects. Adding or removing
        // entries on the clone leaves the original alone, but editing an element shows in both.
        // time is not copied.
        cloneAction.setActions(new ArrayList<>(getActions()));
        cloneAction.setPlaySpeed(getPlaySpeed());
        return cloneAction;
    }

    public void clearSelf() {
        // Clears the list in place, so any list reference obtained earlier from getActions is
        // emptied too.
        if (getActions() != null) {
            getActions().clear();
        } else {
            setActions(new ArrayList<>());
        }
        setPlaySpeed(1.0f);
    }
}
