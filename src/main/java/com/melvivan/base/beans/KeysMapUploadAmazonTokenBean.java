/*
 * Plain holder of upload settings in two nested beans: the credentials carry a Cognito pool id and
 * region, and the storage config carries a directory name and a bucket. Getters and setters do no
 * checks, so any field can stay null.
 */
package com.melvivan.base.beans;

import com.google.gson.Gson;

public class KeysMapUploadAmazonTokenBean {

    private CredentialsBean credentials;
    private OssConfigBean ossConfig;

    public CredentialsBean getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialsBean credentials) {
        this.credentials = credentials;
    }

    public OssConfigBean getOssConfig() {
        return ossConfig;
    }

    public void setOssConfig(OssConfigBean ossConfig) {
        this.ossConfig = ossConfig;
    }

    @Override
    public String toString() {
        // Serialises the whole nested object with a new Gson on each call; Gson leaves null fields
        // out by default.
        return new Gson().toJson(this);
    }

    public static class CredentialsBean {

        private String cognitoPoolId;
        private String cognitoPoolRegion;

        public String getCognitoPoolId() {
            return cognitoPoolId;
        }

        public void setCognitoPoolId(String cognitoPoolId) {
            this.cognitoPoolId = cognitoPoolId;
        }

        public String getCognitoPoolRegion() {
            return cognitoPoolRegion;
        }

        public void setCognitoPoolRegion(String cognitoPoolRegion) {
            this.cognitoPoolRegion = cognitoPoolRegion;
        }
    }

    public static class OssConfigBean {
        private String dirName;
        private String bucket;

        public String getDirName() {
            return dirName;
        }

        public void setDirName(String dirName) {
            this.dirName = dirName;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }
    }
}
