/*
 * An immutable description of one file or directory in a transfer, set once through the
 * constructor and read through getters. It is the element type of the arrays passed to
 * EventHandler's upcoming-files callbacks.
 */
package com.elmeTix;

public class FileInfo {

    private int m_nFileType;
    private int m_nFileIndex;
    private boolean m_bIsDirectory;
    private String m_sFileName;
    private String m_sFilePath;
    private long m_nFileSize;
    private String m_sPackageName;
    /**
     * The constructor stores whatever count it is given, and nothing checks it against
     * m_bIsDirectory.
     */
    private int m_nNumberOfFilesInDirectory;

    public FileInfo(int fileType, int fileIndex, boolean isDirectory,
                    String fileName, String filePath, long fileSize,
                    String packageName, int numberOfFilesInDirectory) {

        // Each value, including a null string, is stored as given, without validation.
        m_nFileType = fileType;
        m_nFileIndex = fileIndex;
        m_bIsDirectory = isDirectory;
        m_sFileName = fileName;
        m_sFilePath = filePath;
        m_nFileSize = fileSize;
        m_sPackageName = packageName;
        m_nNumberOfFilesInDirectory = numberOfFilesInDirectory;
    }

    public int getFileIndex() {
        return m_nFileIndex;
    }

    public String getFileName() {
        return m_sFileName;
    }

    public String getFilePath() {
        return m_sFilePath;
    }

    public long getFileSize() {
        return m_nFileSize;
    }

    public int getFileType() {
        return m_nFileType;
    }

    public int getNumberOfFilesInDirectory() {
        return m_nNumberOfFilesInDirectory;
    }

    public String getPackageName() {
        return m_sPackageName;
    }

    public boolean getTheFileIsDirectory() {
        return m_bIsDirectory;
    }

    /**
     * Writes every field to standard output, one labelled line per field, rather than to a logger.
     */
    public void printInfo() {
        System.out.println("type: " + m_nFileType);
        System.out.println("index: " + m_nFileIndex);
        System.out.println("isDirectory: " + m_bIsDirectory);
        System.out.println("name: " + m_sFileName);
        System.out.println("name: " + m_sFilePath);
        System.out.println("size: " + m_nFileSize);
        System.out.println("packageName: " + m_sPackageName);
        System.out.println("numberOfFilesInDirectory: " + m_nNumberOfFilesInDirectory);
    }
}
