package app.lock.transfer.explorer.folder.manager.file.filemanager.manager;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListDetail;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkListModel;
import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.junkclean.JunkSectionItemNode;
import app.lock.transfer.explorer.folder.manager.file.filemanager.service.FMService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Deletes, on its own thread, the files of one junk row (a single clean) or of every checked row
 * of the given sections (clean all).
 */
public class JunkCleanAction extends Thread {

    private FMService mContext;
    private JunkCleanManager mManager;
    private List<JunkItemNode> nodes = new ArrayList<>();

    public JunkCleanAction(FMService context, JunkCleanManager manager, JunkItemNode node) {
        mContext = context;
        mManager = manager;
        nodes.add(node);
    }

    /**
     * Only rows with checkType 2 are cleaned.
     */
    public JunkCleanAction(FMService context, JunkCleanManager manager, List<JunkSectionItemNode> sections) {
        mContext = context;
        mManager = manager;
        for (JunkSectionItemNode section : sections) {
            for (JunkItemNode node : section.getItems()) {
                if (node.checkType == 2) nodes.add(node);
            }
        }
    }

    @Override
    public void run() {
        for (JunkItemNode node : nodes) {
            try {
                clean(node);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An expandable row deletes its children (every path a regex child matched); any other row
     * deletes the paths its sets hold (they come back from JSON as empty lists), or else its own
     * path.
     */
    private void clean(JunkItemNode node) {
        JunkListModel content = node.getContent();
        if (content == null) return;
        if (content.displayMode == 1 && node.getExpandableContent() != null) {
            for (JunkListDetail detail : node.getExpandableContent()) {
                if (detail.isRegex && detail.pathList != null && !detail.pathList.isEmpty()) {
                    delete(detail.pathList);
                } else {
                    delete(detail.path);
                }
            }
            return;
        }
        List<String> paths = new ArrayList<>();
        for (List<String> set : Arrays.asList(content.emptyFolderSet, content.otherCacheFolderSet,
                content.logFileSet, content.tempFileSet, content.mJunkResidualPathList)) {
            if (set != null) paths.addAll(set);
        }
        if (paths.isEmpty()) paths.add(content.path);
        delete(paths);
    }

    private void delete(List<String> paths) {
        for (String path : paths) delete(path);
    }

    private void delete(String path) {
        if (path != null) delete(new File(path));
    }

    private void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) delete(f);
        }
        file.delete();
    }
}
