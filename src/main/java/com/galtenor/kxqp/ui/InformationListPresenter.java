package com.galtenor.kxqp.ui;

/**
 * The message center list (InformationCenterBase) as a screen uses it: the screen supplies the
 * loading hook, the message display, the data-loaded step and the activity to open on back.
 */
public abstract class InformationListPresenter extends InformationCenterBase {
}
