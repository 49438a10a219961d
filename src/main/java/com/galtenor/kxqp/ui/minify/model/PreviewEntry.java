package com.galtenor.kxqp.ui.minify.model;

/**
 * One group (folder) of the minify grid: the space (uid) whose clones it holds, its name, its
 * place in the grid and its state while an app is being put into a group (0 normal, 1 can take
 * the app, 3 took it).
 */
public class PreviewEntry {
    private final int uid;
    private String name;
    private final int position;
    private int status;

    public PreviewEntry(int uid, String name, int position) {
        this.uid = uid;
        this.name = name;
        this.position = position;
    }

    public int getUid() {
        return uid;
    }

    /** The folder is keyed by its space, so this is the uid. */
    public int getFolderId() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
