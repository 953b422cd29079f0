/*
 * Plain holder that pairs an md5 string and extension with a DocumentInfo.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

public class AnalysisDocumentInfo {

    public String md5;
    public String extension;
    public DocumentInfo documentInfo;
}
