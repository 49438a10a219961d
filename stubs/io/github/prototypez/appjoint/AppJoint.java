package io.github.prototypez.appjoint;

/**
 * Stand-in for AppJoint (io.github.prototypez:app-joint-core, not on Maven Central), the
 * service locator that hands out the implementation a separately built module registered for a
 * service interface. No module is built into this app, so no service is registered and service
 * answers null, as AppJoint does for an interface nobody implements.
 */
public class AppJoint {
    public static <T> T service(Class<T> serviceClass) {
        return null;
    }
}
