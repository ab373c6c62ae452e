/*
 * Holds app-wide community and user state, restored from saved preferences when the process
 * starts, and sets up the image loader before any screen needs it.
 */
package com.symerel;

import android.app.Application;

import com.symerel.comm.SPreferencesUtils;
import com.symerel.comm.Utils;
import com.symerel.json.CommunityInfo;

public class SymerelApplication extends Application {

    public String communityId;
    public String communityName;
    public String userId;

    public CommunityInfo communityInfo;

    @Override
    public void onCreate() {

        Utils.initImageLoader(this);

        super.onCreate();

        communityId = SPreferencesUtils.getName(this, "communityId");
        communityName = SPreferencesUtils.getName(this, "communityName");
        userId = SPreferencesUtils.getName(this, "userId");

        // A CommunityInfo is rebuilt only when a non-empty community name was saved; otherwise
        // communityInfo stays null even if a community id exists.
        if (communityName != null && !"".equals(communityName)) {
            communityInfo = new CommunityInfo();
            communityInfo.id = communityId;
            communityInfo.name = communityName;
        }

    }

}
