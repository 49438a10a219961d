/*
 * Holds one cleanable entry for display: a name, a byte size with its formatted text, check and
 * selectable flags, a description, a category code and optional child CleanSubInfo entries.
 */
package com.galtenor.kxqp.cleanmaster.model;

import java.util.Collections;
import java.util.List;

public class CleanInfo {
    private String name;
    private boolean checked;
    private boolean selectable;
    private long size;
    private String formatSize;
    private List<CleanSubInfo> children;
    private String description;
    private int category;

    public CleanInfo() {
    }

    public CleanInfo(String title) {
        this.name = title;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChildren(List<CleanSubInfo> children) {
        this.children = children;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getCategory() {
        return category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getDescription() {
        return description;
    }

    public void setFormatSize(String formatSize) {
        this.formatSize = formatSize;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getFormatSize() {
        return formatSize;
    }

    public List<CleanSubInfo> getChildren() {
        if (children == null) {
            // A null list is replaced by Collections.EMPTY_LIST and kept, so callers get an empty
            // list instead of null. That list cannot be added to, so children must be given
            // through setChildren.
            children = Collections.EMPTY_LIST;
        }
        return children;
    }

    public CleanInfo copy() {
        // Only name, size and formatSize carry over; the copy starts unchecked and unselectable,
        // with no description, category 0 and no children.
        CleanInfo info = new CleanInfo();
        info.name = name;
        info.size = size;
        info.formatSize = formatSize;
        return info;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // children is appended via the list's own toString, which prints each child's toString in
        // turn.
        builder.append("name=").append(name)
                .append(",size=").append(size)
                .append(",formatSize=").append(formatSize)
                .append(",isChecked=").append(checked)
                .append(",infoList=").append(children);
        return builder.toString();
    }
}
