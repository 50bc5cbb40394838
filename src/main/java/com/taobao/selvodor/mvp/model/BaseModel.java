/*
 * Runs one screen's main request and routes its answers. request() builds fresh request data
 * through produceApiInData and prepareApiInData, then send() runs. In mock mode send() passes
 * mockData straight to onSuccess. Otherwise it creates the business once, registers this model as
 * its listener, and stores the type returned by makeRequest as the main request type. onSuccess
 * and onError compare each answer's type with that stored type: matching answers go to
 * saveRequestData and the data listener, others to the secondary hooks. A session-expired error
 * notifies the session listener and starts a re-login; its success calls send() again with the
 * same request data.
 */
package com.taobao.selvodor.mvp.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.selvodor.mvp.contract.BaseContract;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Base of the screen models: request() builds the request data and sends the main request;
 * its answer is saved (saveRequestData) and reported to the data listener; answers of other
 * request types go to the secondary hooks. An expired session is reported to the session
 * listener and the user signed in again, after which the request is sent again.
 */
public abstract class BaseModel<B extends BaseRemoteBusiness, DL extends BaseContract.IDataListener,
        SL extends BaseContract.ISessionListener, IN extends DianApiInData>
        implements BaseContract.IModel<DL, SL>, IRemoteBusinessRequestListener {

    /** Request type of the answer a mock model hands itself. */
    protected static final int MOCK_REQUEST_TYPE = -1;

    private DL mDataListener;
    private final SL mSessionListener;
    private final Bundle mArguments;
    private B mBusiness;
    private IN mApiInData;
    /**
     * Starts at Integer.MIN_VALUE, so before the first send an answer counts as a main one only if
     * its type is that value. Each send overwrites it with the latest type.
     */
    private int mMainRequestType = Integer.MIN_VALUE;
    /**
     * Created on the first expired session and reused for later ones.
     */
    private LoginUtil mLoginUtil;

    public BaseModel(DL dataListener, SL sessionListener, Bundle bundle) {
        mDataListener = dataListener;
        mSessionListener = sessionListener;
        mArguments = bundle;
    }

    protected abstract IN produceApiInData();

    /** Sends the main request and gives its request type. */
    protected abstract int makeRequest(B business, IN inData);

    protected abstract B produceBussiness();

    protected boolean openMock() {
        return false;
    }

    protected Object mockData() {
        return null;
    }

    protected void saveRequestData(RemoteBusiness business, Object context, int requestType, Object outData) {
    }

    protected void onSuccessForSecondaryRequest(RemoteBusiness business, Object context, int requestType, Object outData) {
    }

    protected void onFailForSecondaryRequest(RemoteBusiness business, Object context, int requestType, MtopResponse response) {
    }

    /** Called with each new request data, before it is sent. */
    protected void prepareApiInData(IN inData) {
    }

    @Override
    public void request() {
        // A new request data object on every call, so request() resets what prepareApiInData sets,
        // such as the list paging. send() reuses the current object.
        mApiInData = produceApiInData();
        prepareApiInData(mApiInData);
        send();
    }

    /** Sends the current request data again. */
    protected void send() {
        // In mock mode no business is created. The main type becomes MOCK_REQUEST_TYPE, so the
        // answer below is taken as the main one, and onSuccess runs at once on the calling thread.
        if (isMock()) {
            mMainRequestType = MOCK_REQUEST_TYPE;
            onSuccess(null, null, MOCK_REQUEST_TYPE, mockData());
            return;
        }
        // The business is created on the first real send and kept for all later sends; its
        // listener is registered only here.
        if (mBusiness == null) {
            mBusiness = produceBussiness();
            if (mBusiness != null) {
                mBusiness.setRemoteBusinessRequestListener(this);
            }
        }
        // The type makeRequest returns decides which later answers count as main. A secondary
        // request that returns the same type would be handled as a main one.
        setMainRequestType(makeRequest(mBusiness, mApiInData));
    }

    @Override
    public void setDataListener(DL dataListener) {
        mDataListener = dataListener;
    }

    protected DL getDataListener() {
        return mDataListener;
    }

    protected SL getSessionListener() {
        return mSessionListener;
    }

    protected Bundle getArguments() {
        return mArguments;
    }

    protected boolean isMock() {
        return openMock();
    }

    protected IN getApiInData() {
        return mApiInData;
    }

    protected B getBusiness() {
        return mBusiness;
    }

    protected void setMainRequestType(int requestType) {
        mMainRequestType = requestType;
    }

    protected int getMainRequestType() {
        return mMainRequestType;
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object context, int requestType, Object outData) {
        if (requestType != mMainRequestType) {
            onSuccessForSecondaryRequest(business, context, requestType, outData);
            return;
        }
        saveRequestData(business, context, requestType, outData);
        if (mDataListener == null) {
            return;
        }
        // In the base model a null answer counts as empty and any other answer as changed;
        // BaseListModel overrides this and judges by its rows.
        if (outData == null) {
            mDataListener.notifyDataEmpty();
        } else {
            mDataListener.notifyDataChanged();
        }
    }

    @Override
    public void onError(RemoteBusiness business, Object context, int requestType, MtopResponse response) {
        if (requestType != mMainRequestType) {
            onFailForSecondaryRequest(business, context, requestType, response);
            return;
        }
        // The session check comes first. An expired session goes to the session listener and
        // re-login, never to the data listener, and re-login runs even when the session listener
        // is null.
        if (response != null && response.isSessionInvalid()) {
            if (mSessionListener != null) {
                mSessionListener.notifySessionInvalid();
            }
            signInAndRetry(response);
        } else if (mDataListener != null) {
            // A null response is reported as a network error, not passed to notifyDataOnError.
            if (response == null || response.isNetworkError()) {
                mDataListener.notifyNetError();
            } else {
                mDataListener.notifyDataOnError(response);
            }
        }
    }

    private void signInAndRetry(final MtopResponse response) {
        if (mLoginUtil == null) {
            mLoginUtil = new LoginUtil(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Messages are acted on only while loginState() is true. The state is set
                    // false before acting, so each login result is handled once.
                    if (!mLoginUtil.loginState()) {
                        return true;
                    }
                    mLoginUtil.setLoginState(false);
                    if (msg.what == LoginUtil.LOGIN_SUCCESS) {
                        // Success resends the current request data through send(), not through
                        // request(), so page numbers and other prepared values are kept.
                        send();
                    } else if (mDataListener != null) {
                        mDataListener.notifyDataOnError(response);
                    }
                    return true;
                }
            });
        }
        mLoginUtil.reLogin();
    }
}
