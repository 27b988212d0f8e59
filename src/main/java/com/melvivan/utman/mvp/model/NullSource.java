/*
 * Empty model that meets the activity contract without adding any behaviour.
 */
package com.melvivan.utman.mvp.model;

import com.melvivan.utman.contract.ActivityContract;

public class NullSource implements ActivityContract.ActivityModel {

}
