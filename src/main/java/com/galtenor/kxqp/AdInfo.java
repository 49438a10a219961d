package com.galtenor.kxqp;

/**
 * One ad entry of the home grid (AppShortcutGridAdapter keeps the list of them); nothing in the
 * app reads its contents yet, so it carries none.
 */
public class AdInfo {
}
