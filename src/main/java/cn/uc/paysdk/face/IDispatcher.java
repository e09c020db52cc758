package cn.uc.paysdk.face;

/**
 * Implemented by the entry class of each plug-in jar listed in entry.xml (DexLoader).
 */
public interface IDispatcher {
}
