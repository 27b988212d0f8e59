package com.melvivan.utman.mvp;

import com.melvivan.utman.api.ApiService;
import com.melvivan.utman.api.NetManager;

/**
 * Base of the models: gives them the server's API.
 */
public class ManagerModel {

    public ApiService getDataSource() {
        return NetManager.getInstance().getApiService();
    }
}
