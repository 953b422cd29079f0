package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import android.content.Context;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.DocumentInfo;

import java.util.ArrayList;

public class OperateManager {
    public enum Mode {
        NONE, COPY, CUT
    }

    private Mode mode = Mode.NONE;

    private ArrayList<DocumentInfo> pickDocumentInfos = new ArrayList<>();
    private ArrayList<DocumentInfo> pasteDocumentInfos = new ArrayList<>();

    private Context ctx;

    public OperateManager(Context context) {
        ctx = context;
    }

    public void pickList(ArrayList<DocumentInfo> selectItems) {
        pickDocumentInfos.clear();
        if (selectItems != null) pickDocumentInfos.addAll(selectItems);
    }

    public ArrayList<DocumentInfo> getPickList() {
        return pickDocumentInfos;
    }

    public ArrayList<DocumentInfo> getPasteList() {
        return pasteDocumentInfos;
    }

    public void pickToPaste(Mode mode) {
        setMode(mode);
        pasteDocumentInfos.addAll(pickDocumentInfos);
        pickDocumentInfos.clear();
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void clearData(){
        mode = Mode.NONE;
        pickDocumentInfos.clear();
        pasteDocumentInfos.clear();
    }
}
