package cn.uc.paysdk.face;

/**
 * Keys of the plug-in dispatchers (DexLoader). No command is named anywhere in this code, so none
 * is declared.
 */
public enum Commands {
}
