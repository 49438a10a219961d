package com.galtenor.kxqp.baseinterface;

/**
 * Handed with a plugin jar's name to InitialData.loadDynamicJar when a pay plugin is loaded
 * (see PayType); marks how that jar is prepared before loading.
 */
public interface Confuseable {
}
