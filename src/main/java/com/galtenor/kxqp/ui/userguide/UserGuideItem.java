/*
 * Holds the data for one guide page: a type matching UserGuideContentActivity's guideType, a
 * ContentInfo, and either an InstructionInfo (types 1 and 3) or a VipRightsInfo (type 2). The part
 * that goes unset for a type stays null, so readers should check getType before using
 * getInstruction or getTrial.
 */
package com.galtenor.kxqp.ui.userguide;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

public class UserGuideItem {
    /**
     * Defaults to 1, the quick-start type, until setType is called.
     */
    private int type = 1;
    private ContentInfo content;
    private InstructionInfo instruction;
    private VipRightsInfo trial;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(ContentInfo content) {
        this.content = content;
    }

    public void setInstruction(InstructionInfo instruction) {
        this.instruction = instruction;
    }

    public void setTrial(VipRightsInfo trial) {
        this.trial = trial;
    }

    public ContentInfo getContent() {
        return content;
    }

    public InstructionInfo getInstruction() {
        return instruction;
    }

    public VipRightsInfo getTrial() {
        return trial;
    }

    public static class ContentInfo {
        public CharSequence title;
        public String imageUrl;
        public String functionName;
        public CharSequence description;
    }

    public static class InstructionInfo {
        public CharSequence instruction;
        public CharSequence useImmediately;
        @ColorInt
        public int color;
    }

    public static class VipRightsInfo {
        /**
         * True when the free trial is not usable, so the button leads to payment.
         */
        public boolean needsPayment;
        public CharSequence buttonText;
        @DrawableRes
        public int iconRes;
        /**
         * True for the VIP page whose function name matches the fourth name in the VIP name array.
         */
        public boolean highlighted;
        public String imageUrl;
        public CharSequence userName;
        public CharSequence userCareer;
        public CharSequence userComments;
    }
}
