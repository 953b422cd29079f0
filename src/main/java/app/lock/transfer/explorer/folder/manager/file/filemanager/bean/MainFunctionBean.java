package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

/**
 * A fixed row of the home screen: 0 storage, 1 tools, 3 the recent-files title.
 */
public class MainFunctionBean implements MainFunctionBeanImpl {
    private int functionType;

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    @Override
    public int getFunctionType() {
        return functionType;
    }
}
