package com.galtenor.kxqp.ui;

import com.galtenor.kxqp.user.VipCommonQuestionAskActivity;

/**
 * 帮助中心: the FAQ screen. The questions and answers are those of VipCommonQuestionAskActivity
 * (HelpDataManager); this name is the one the user center, About, feedback and pay pages start.
 */
public class HelpCenterActivity extends VipCommonQuestionAskActivity {
}
