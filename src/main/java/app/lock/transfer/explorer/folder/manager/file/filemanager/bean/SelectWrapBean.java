package app.lock.transfer.explorer.folder.manager.file.filemanager.bean;

/**
 * Wraps a listed item with its pick state; callers set both fields directly.
 */
public class SelectWrapBean<T> {

    public T content;
    public boolean isSelected;
}
