package com.pelranor.common;

public class GlobalMethod {
    public static boolean isHavePermission_WriteExternalStorage = false;
    // Folder that Tools.log2File writes into; filled from the SD root while empty.
    public static String m_strSdPath = "";
}
