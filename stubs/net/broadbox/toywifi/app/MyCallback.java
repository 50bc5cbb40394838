package net.broadbox.toywifi.app;

/**
 * Stand-in for the broadbox smart-link SDK (vendor Wi-Fi SDK): its result callback.
 */
public interface MyCallback {
    void onFail(String msg);

    void onSuccess(String msg);
}
