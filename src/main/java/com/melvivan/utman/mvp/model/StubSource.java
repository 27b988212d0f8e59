package com.melvivan.utman.mvp.model;

import com.melvivan.utman.mvp.ManagerModel;
import com.melvivan.utman.contract.EmptyContract;

/**
 * 空资源类
 */
public class StubSource extends ManagerModel implements EmptyContract.EmptyModel {

}
