package cn.uc.paysdk.face.commons;

/**
 * What CommonVars.initVars gives when it cannot set the globals; it gives null when it can.
 */
public class SDKError {
}
