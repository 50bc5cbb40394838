/*
 * Drives one device authorization over UDP and the server. start launches a receiver, a repeating
 * uuid broadcast, and 10 s and 20 s timeouts on one pool. A uuid reply triggers a token request,
 * the token is sent to the device, and once the device accepts it the server is polled until the
 * binding shows. All steps share this object's fields and report through setStatus, authSuccess
 * and authFail, either directly or via the main-thread handler. A success or failure with a
 * listener set destroys the pool and the socket, and start then refuses to run again.
 */
package com.aliyun.alink.business.devicecenter.deviceauth;

import android.text.TextUtils;

import app.auth.AuthTokenRequest;
import app.auth.AuthorizedCheckRequest;
import com.aliyun.alink.business.mtop.MtopBusiness;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.utils.ALog;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceAuthBusiness {

    //udp executor
    UdpExecutor udpExecutor = null;
    //线程池
    ScheduledThreadPoolExecutor executor = null;

    //接收数据任务
    private Future recvFuture = null;
    //20s整体超时任务
    private Future timeoutFuture = null;

    //uuid task
    Future acquireUuidFuture = null;
    Future acquireUuidTimeoutFuture = null;

    //发送token任务
    Future sendTokenFuture = null;
    Future sendTokenTimeoutFuture = null;

    /**
     * Written only by setStatus; RecvDataTask reads it so that only the first uuid reply is acted
     * on.
     */
    AuthStatus status = AuthStatus.AcquireUUID;

    private String authCode = null;
    //mtop data
    String authToken = null;
    String uuid = null;

    //auth succ data
    String udid = null;

    /**
     * Set in destroy. RecvCallback checks it to drop datagrams that arrive after teardown, and
     * start checks it to refuse a second run.
     */
    boolean destroyed = false;

    IDeviceAuthListener listener = null;
    private boolean callbackOnMainThread = true;
    private AuthHandler handler = null;

    public DeviceAuthBusiness(String broadcastIp, int port) {
        ALog.d("DeviceAuthBusiness", "DeviceAuthBusiness(),host=" + broadcastIp + ", port=" + port);
        // Six core threads. The receiver and each repeating send loop hold a thread while they
        // block, so the timeouts, polls and ack need the rest.
        executor = new ScheduledThreadPoolExecutor(6);
        handler = new AuthHandler(this);
        try {
            udpExecutor = new UdpExecutor(broadcastIp, port);
        } catch (Exception e) {
            ALog.d("DeviceAuthBusiness", "init device auth error, " + e);
            // With no UDP executor, every UDP task skips its work, so the run ends when the 10 s
            // uuid timeout fires.
            udpExecutor = null;
        }
    }

    /**
     * auth失败，同时销毁该任务
     */
    void authFail(DCErrorCode error) {
        ALog.d("DeviceAuthBusiness", "authFailAndDestory()," + error.toString());
        // Without a listener, the failure is neither reported nor followed by destroy.
        if (listener != null) {
            if (callbackOnMainThread && handler != null) {
                handler.sendMessage(AuthHandler.MSG_AUTH_FAIL, error);
            } else {
                listener.onFail(error);
            }
            destroy();
        }
    }

    void setStatus(AuthStatus status) {
        this.status = status;
        if (listener != null) {
            if (callbackOnMainThread) {
                handler.sendMessage(AuthHandler.MSG_AUTH_STATUS, status);
            } else {
                listener.onStatusChange(status);
            }
        }
    }

    /**
     * The executor null check lets the body run only once. shutdownNow interrupts the sleeping
     * send loops, and closing the socket is what ends the blocking receive.
     */
    private void destroy() {
        if (executor != null) {
            ALog.d("DeviceAuthBusiness", "destroy()");
            destroyed = true;
            executor.shutdownNow();
            executor = null;
            if (udpExecutor != null) {
                udpExecutor.close();
            }
            handler = null;
        }
    }

    /**
     * auth成功，同时销毁该任务
     */
    final void authSuccess(String udid) {
        ALog.d("DeviceAuthBusiness", "authSuccAndDestory()");
        if (listener != null) {
            if (callbackOnMainThread) {
                handler.sendMessage(AuthHandler.MSG_AUTH_SUCC, udid);
            } else {
                listener.onSuccess(udid);
            }
            destroy();
        }
    }

    final void checkBindingAuthorized() {
        // mtop调用
        if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(uuid)) {
            // This is thrown on the polling task's pool thread, which stops the fixed-delay
            // schedule.
            throw new RuntimeException("isBindingAuthorized,authToken or uuid is empty");
        }
        ALog.d("DeviceAuthBusiness", "isBindingAuthorized(),authToken" + authToken);
        AuthorizedCheckRequest request = new AuthorizedCheckRequest();
        request.setDeviceId(uuid);
        request.setUserId(authToken);
        MtopBusiness mtopBusiness = new MtopBusiness(new BindingAuthorizedCallback(this));
        mtopBusiness.requestGet(request, null);
    }

    final void requestAuthToken(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            throw new RuntimeException("requestAuthToken,uuid is empty");
        }
        ALog.d("DeviceAuthBusiness", "requestAuthToken(),uuid=" + uuid);
        AuthTokenRequest request = new AuthTokenRequest();
        request.setDeviceId(uuid);
        // The auth code is optional; it is sent as the user id only when setAuthCode was called
        // before the uuid arrived.
        if (!TextUtils.isEmpty(authCode)) {
            request.setUserId(authCode);
        }
        MtopBusiness mtopBusiness = new MtopBusiness(new AuthTokenCallback(this));
        mtopBusiness.requestGet(request, null);
    }

    public void start() {
        // The futures are kept so later steps can cancel them: a uuid reply cancels the broadcast
        // and its timeout, while the receiver and the 20 s task end only at destroy.
        if (destroyed) {
            authFail(DCErrorCode.AUTH_ERROR().setMsg("auth business is destroy"));
            return;
        }
        //开始接收数据
        recvFuture = executor.submit(new RecvDataTask(this));
        //10s 获取uuid超时任务
        acquireUuidTimeoutFuture = executor.schedule(new AcquireUuidTimeoutTask(this), 10, TimeUnit.SECONDS);
        //发送1s广播udp消息
        acquireUuidFuture = executor.submit(new AcquireUuidTask(this));
        //整体超时（20s）
        timeoutFuture = executor.schedule(new AuthTimeoutTask(this), 20, TimeUnit.SECONDS);
    }

    /**
     * Call this before start. The first status change is posted as soon as the uuid loop begins,
     * and without a listener neither success nor failure is delivered.
     */
    public void setListener(IDeviceAuthListener listener, boolean callbackOnMainThread) {
        this.listener = listener;
        this.callbackOnMainThread = callbackOnMainThread;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
