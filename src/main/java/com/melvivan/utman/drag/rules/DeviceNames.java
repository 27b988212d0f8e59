/*
 * Maps a device code to its nickname string resource; codes 1 to 6 and 8 each have their own, and
 * every other code, 7 included, gets the same name as code 2.
 */
package com.melvivan.utman.drag.rules;

import android.content.Context;

import com.melvivan.utman.R;

public class DeviceNames {
    /**
     * Needs a non-null Context because every branch, the default included, reads a string from it
     * in the current locale.
     */
    public static String getNickName(Context ctx, int dev){
        String name;
        switch (dev) {
            case 1:
                name = ctx.getString(R.string.nick_name_m2);
                break;
            case 2:
                name = ctx.getString(R.string.nick_name_npro);
                break;
            case 3:
                name = ctx.getString(R.string.nick_name_kmax);
                break;
            case 4:
                name = ctx.getString(R.string.nick_name_tmax);
                break;
            case 5:
                name = ctx.getString(R.string.nick_name_hy);
                break;
            case 6:
                name = ctx.getString(R.string.nick_name_king1);
                break;
            case 8:
                name = ctx.getString(R.string.nick_name_xmax);
                break;
            default:
                name = ctx.getString(R.string.nick_name_npro);
                break;
        }

        return name;
    }
}
