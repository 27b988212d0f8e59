/*
 * The classes have no setters and no constructor arguments, so their fields are set only by
 * reflection, as Gson does when it parses JSON whose keys match the field names; callers read them
 * through the getters, and toString turns the object back into JSON with Gson.
 */
package com.melvivan.base.beans;

import com.google.gson.Gson;

/**
 * Credentials for uploading key maps to OSS: temporary STS keys and where to put the object.
 */
public class KeysMapUploadOssTokenBean {

    /**
     * Either part stays null when the parsed reply has no key of that name.
     */
    private CredentialsBean credentials;
    private OssConfigBean ossConfig;

    public CredentialsBean getCredentials() {
        return credentials;
    }

    public OssConfigBean getOssConfig() {
        return ossConfig;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class CredentialsBean {

        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        /**
         * The expiry is kept as the text the server sent and is not parsed into a time here.
         */
        private String expiration;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public String getExpiration() {
            return expiration;
        }
    }

    public static class OssConfigBean {

        /**
         * Domain, folder and bucket together say where an uploaded object goes.
         */
        private String domain;
        private String dirName;
        private String bucket;

        public String getDomain() {
            return domain;
        }

        public String getDirName() {
            return dirName;
        }

        public String getBucket() {
            return bucket;
        }
    }
}
