// Stand-in for the channel SDK's event receiver base (the sign-in and billing SDK is not part of this build).
package cn.gundam.sdk.shell.even;

/** Base of the receivers handed to UCGameSdk.registerSDKEventReceiver; handlers carry @Subscribe. */
public abstract class SDKEventReceiver {
}
