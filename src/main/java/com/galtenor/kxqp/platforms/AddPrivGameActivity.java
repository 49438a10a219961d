package com.galtenor.kxqp.platforms;

/**
 * The add-app screen opened from the private space; it lists and adds apps as AddGameActivity does.
 */
public class AddPrivGameActivity extends AddGameActivity {
}
