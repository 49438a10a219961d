/*
 * A child entry under a CleanInfo: it keeps every parent field plus a link back to its parent, the
 * file paths it covers and a finished flag.
 */
package com.galtenor.kxqp.cleanmaster.model;

import java.util.List;

public class CleanSubInfo extends CleanInfo {
    private CleanInfo parent;
    private List<String> paths;
    private boolean finished;

    public void setParent(CleanInfo parent) {
        this.parent = parent;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public List<String> getPaths() {
        return paths;
    }

    public boolean isFinished() {
        return finished;
    }

    public CleanInfo getParent() {
        return parent;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // finished is printed as end after all the parent's fields.
        builder.append(", end=").append(finished);
        return builder.toString();
    }
}
