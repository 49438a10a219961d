package com.galtenor.kxqp.baseinterface;

/**
 * Result callback handed, by reflection, to the OAID helper (ApkInfoUser.initOaid). The helper
 * calls onSupport once: isSupport tells whether the device offers an OAID, oaid is the id (may be
 * null or empty when unsupported).
 */
public interface IOAIDCallback {
    void onSupport(boolean isSupport, String oaid);
}
