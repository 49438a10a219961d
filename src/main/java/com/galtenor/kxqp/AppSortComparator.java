package com.galtenor.kxqp;

import java.util.Comparator;

/**
 * Orders apps by their index letter (GameInfo.getSortKey), "#" after all letters, then by label.
 */
public class AppSortComparator implements Comparator<GameInfo> {

    @Override
    public int compare(GameInfo lhs, GameInfo rhs) {
        String l = lhs.getSortKey();
        String r = rhs.getSortKey();
        boolean lOther = "#".equals(l);
        boolean rOther = "#".equals(r);
        if (lOther != rOther) {
            return lOther ? 1 : -1;
        }
        int c = l.compareTo(r);
        if (c != 0) {
            return c;
        }
        String ll = lhs.getLabel() == null ? "" : lhs.getLabel();
        String rl = rhs.getLabel() == null ? "" : rhs.getLabel();
        return ll.compareTo(rl);
    }
}
