/*
 * Describes a file or directory to transfer and is passed in arrays to iTransferSDK.init and
 * sendFile. Unlike FileInfo, it has no index, size or file count. Its fields are public, so
 * callers can change them after construction despite the getters.
 */
package com.elmeTix;

public class FilePath {

    public int    m_nFileType;
    public String m_sFilePath;
    public boolean m_bIsDirectory;
    public String m_sFileName;
    public String m_sPackageName;

    public FilePath(int fileType, String filePath, boolean isDirectory, String fileName, String packageName) {
        m_nFileType = fileType;
        m_sFilePath = filePath;
        m_bIsDirectory = isDirectory;
        m_sFileName = fileName;
        m_sPackageName = packageName;
    }

    public String getFileName() {
        return m_sFileName;
    }

    /**
     * Returns m_sPackageName; FileInfo exposes the same value as getPackageName.
     */
    public String getFilePackage() {
        return m_sPackageName;
    }

    public String getFilePath() {
        return m_sFilePath;
    }

    public int getFileType() {
        return m_nFileType;
    }

    public boolean getTheFileIsDirectory() {
        return m_bIsDirectory;
    }

    public void printInfo() {
        System.out.println("type: " + m_nFileType);
        System.out.println("path: " + m_sFilePath);
        System.out.println("isDirectory: " + m_bIsDirectory);
        System.out.println("fileName: " + m_sFileName);
        System.out.println("packageName: " + m_sPackageName);
    }

}
