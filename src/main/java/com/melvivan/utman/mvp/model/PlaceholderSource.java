/*
 * Empty model that meets the sign-in contract without adding any behaviour.
 */
package com.melvivan.utman.mvp.model;

import com.melvivan.utman.contract.SigninContract;

public class PlaceholderSource implements SigninContract.SigninModel {

}
