/*
 * Carries the result of a sign-in request with its nested user and token objects, all Parcelable
 * so the whole reply can travel in an Intent or Bundle. Writing the outer bean writes its status
 * and then hands each nested object to writeParcelable, which records the object's class name and
 * calls that object's own writeToParcel; reading reverses this through each nested CREATOR.
 * toString gives the Gson JSON of the whole tree.
 */
package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The reply of the sign-in calls: a status (5 signed in, 7 new or unbound user, 13 password set),
 * the user and the user's tokens.
 */
public class RegisterUserBean implements Parcelable {

    private int status;
    private UserInfo user;
    private Token tokenInfo;

    public RegisterUserBean() {
    }

    /**
     * Must read in the order writeToParcel writes; the class loaders let readParcelable find
     * UserInfo and Token, and a user or token written as null comes back as null.
     */
    protected RegisterUserBean(Parcel in) {
        status = in.readInt();
        user = in.readParcelable(UserInfo.class.getClassLoader());
        tokenInfo = in.readParcelable(Token.class.getClassLoader());
    }

    public static final Creator<RegisterUserBean> CREATOR = new Creator<RegisterUserBean>() {
        @Override
        public RegisterUserBean createFromParcel(Parcel in) {
            return new RegisterUserBean(in);
        }

        @Override
        public RegisterUserBean[] newArray(int size) {
            return new RegisterUserBean[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public UserInfo getUser() {
        return user;
    }

    public Token getTokenInfo() {
        return tokenInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        // writeParcelable accepts null, so a reply without a user or token still parcels.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(tokenInfo, flags);
    }

    @Override
    public String toString() {
        // The JSON includes the nested user and token objects with all their fields.
        return new Gson().toJson(this);
    }

    public static class UserInfo implements Parcelable {

        private String userId;
        private String mobile;
        private String avatarURL;
        private String userName;
        private int gender;

        public UserInfo() {
        }

        /**
         * Order must match writeToParcel: userId, mobile, avatarURL, userName, gender.
         */
        protected UserInfo(Parcel in) {
            userId = in.readString();
            mobile = in.readString();
            avatarURL = in.readString();
            userName = in.readString();
            gender = in.readInt();
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };

        public String getUserId() {
            return userId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatarURL() {
            return avatarURL;
        }

        public String getUserName() {
            return userName;
        }

        public int getGender() {
            return gender;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeString(mobile);
            dest.writeString(avatarURL);
            dest.writeString(userName);
            dest.writeInt(gender);
        }
    }

    public static class Token implements Parcelable {

        private String accessToken;
        private String refreshToken;
        /**
         * Parcelled with the long form on both sides; changing one side alone would put the byte
         * layout out of step.
         */
        private long expireTime;

        public Token() {
        }

        /**
         * Reads accessToken, refreshToken, expireTime, the order writeToParcel uses.
         */
        protected Token(Parcel in) {
            accessToken = in.readString();
            refreshToken = in.readString();
            expireTime = in.readLong();
        }

        public static final Creator<Token> CREATOR = new Creator<Token>() {
            @Override
            public Token createFromParcel(Parcel in) {
                return new Token(in);
            }

            @Override
            public Token[] newArray(int size) {
                return new Token[size];
            }
        };

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public long getExpireTime() {
            return expireTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(accessToken);
            dest.writeString(refreshToken);
            dest.writeLong(expireTime);
        }
    }
}
